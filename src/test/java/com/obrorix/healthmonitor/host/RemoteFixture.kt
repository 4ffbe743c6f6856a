package com.obrorix.healthmonitor.host

import app.healthmonitor.logic.getResult
import app.logging2.CompositeLogger
import app.upload.SharedPreferencesStorage
import com.obrorix.android.tool.TokenManager
import com.obrorix.common.Configuration
import com.obrorix.common.util.LoggerUtils
import com.obrorix.common.util.ServerOverride
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.api.EmbraceApiFactory
import com.obrorix.embrace.datamodel.User
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.healthmonitor.logic.AuthTokenManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.robolectric.RuntimeEnvironment

/**
 * The remote side of the app as its modules join it (storage, token manager, the account API with
 * its interceptors), pointed at a fresh stand-in server.
 */
class RemoteFixture : AutoCloseable {
    val server = StandInServer()
    val context = RuntimeEnvironment.getApplication()
    val storage: SharedPreferencesStorage
    val tokenManager: TokenManager
    val authTokenManager: AuthTokenManager
    val configuration = Configuration(
        apiUrl = "https://api.service.example/", webUrl = "", appName = "healthmonitor",
        appVersion = "3.3.7", appBuild = 21091314, deviceName = "test", platformVersion = "15"
    )
    val api: EmbraceApi

    init {
        System.setProperty(ServerOverride.PROPERTY, server.baseUrl)
        LoggerUtils.init(CompositeLogger(emptyList()))
        // The factory keeps its first client for the process; each test needs one for its own server.
        EmbraceApiFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(EmbraceApiFactory, null)
        storage = SharedPreferencesStorage(context)
        tokenManager = TokenManager(storage)
        var created: EmbraceApi? = null
        authTokenManager = AuthTokenManager(tokenManager, storage) { created!! }
        api = EmbraceApiFactory.createService(storage, configuration, authTokenManager, authTokenManager)
        created = api
    }

    /** Adds a user on the server and logs in as the app does; returns the user's id. */
    fun loggedIn(features: List<String> = listOf("device_embplus_bt:enabled"), research: Boolean = true): Long {
        val email = "user${server.accounts.size + 1}@example.org"
        val id = server.addUser(email, "secret-pass", features, research)
        val login = runBlocking { getResult { api.postLogin(LoginRequest(email, "secret-pass")) } }
        val user = login.data?.user ?: error("login refused: ${login.error?.subcode}")
        // What the user setter stores, less its crash-report id (Crashlytics isn't registered here).
        context.getSharedPreferences("Empaprefs", 0).edit()
            .putString("USER", Json.encodeToString(User.serializer(), user)).commit()
        tokenManager.reloadToken()
        return id
    }

    override fun close() {
        server.close()
        System.clearProperty(ServerOverride.PROPERTY)
    }
}
