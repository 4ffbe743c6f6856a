/*
 * Runs the account API against RemoteFixture's server and storage to check login, token refresh
 * and logout, feature flags, enrollment, and how decoders react to an unexpected key in replies.
 * Each test sets up the server side through the fixture: it adds users, logs in, advances the
 * clock or adds a reply key. It then calls the API, mostly through getResult, and inspects the
 * Resource it returns together with the tokens left in storage. tearDown closes the fixture after
 * each test. NoConnectivityMonitor gives the agents a monitor whose status never gets a value and
 * whose methods do nothing.
 */
package com.obrorix.embrace.api

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.device.support.ConnectivityStatus
import app.featureflag.FeatureFlagAgent
import app.featureflag.FeatureFlagManagerImpl
import app.healthmonitor.logic.StatusCode
import app.healthmonitor.logic.getResult
import app.upload.FeatureFlagArchiveStrategy
import com.obrorix.healthmonitor.utils.Base64Decoder
import enrollment.model.EnrollmentAgentImpl
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.healthmonitor.logic.AuthTokenManager
import com.obrorix.healthmonitor.logic.Resource
import com.obrorix.healthmonitor.storage.ArchiveStrategy
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import com.obrorix.upload.api.UploadServiceFactory
import com.obrorix.upload.usecase.SessionUploadUseCase
import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.remote.UsageServiceFactory
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountApiTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own fixture; api and
     * storage come from it, so every call and check shares one server and one set of stored
     * tokens.
     */
    private val remote = RemoteFixture()
    private val api = remote.api
    private val storage = remote.storage

    @After
    fun tearDown() = remote.close()

    @Test
    fun loginStoresBothTokensAndAWrongPasswordIsRefused() = runBlocking {
        remote.server.addUser("ann@example.org", "secret-pass", listOf("device_embplus_bt:enabled"))

        // The wrong password comes back as ERROR with subcode 1006, and nothing is stored as the
        // token.
        val refused = getResult { api.postLogin(LoginRequest("ann@example.org", "wrong-pass")) }
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals(1006, refused.error?.subcode)
        assertNull(storage.token)

        val login = getResult { api.postLogin(LoginRequest("ann@example.org", "secret-pass")) }
        assertEquals("ann@example.org", login.data?.user?.email)
        // LoginInterceptor stored the credentials before the caller saw the reply.
        assertEquals("Bearer ${login.data?.token}", storage.token)
        assertEquals("Bearer ${login.data?.refreshToken}", storage.refreshToken)
        // After reloadToken, authTokenManager hands out the same bearer string that storage holds.
        remote.tokenManager.reloadToken()
        assertEquals(storage.token, remote.authTokenManager.getAuthToken())
    }

    @Test
    fun flagsAndEnrollmentAreFetchedForTheLoggedInUser() = runBlocking {
        // loggedIn returns the new user's id; the list passed in becomes that user's flags, as
        // storage shows below.
        val userId = remote.loggedIn(listOf("device_embplus_bt:enabled", "raw_archive_upload:always"))

        // The fetch returns true and writes the flags to storage as a set, and
        // raw_archive_upload:always maps to ArchiveStrategy.ALWAYS.
        assertTrue(FeatureFlagAgent(api, storage, NoConnectivityMonitor()).fetchFeatureFlagsIfStale())
        assertEquals(setOf("device_embplus_bt:enabled", "raw_archive_upload:always"), storage.featureFlags)
        assertEquals(ArchiveStrategy.ALWAYS, FeatureFlagArchiveStrategy(FeatureFlagManagerImpl(storage)).getArchiveStrategy())

        val enrollmentAgent = EnrollmentAgentImpl(remote.tokenManager, api, NoConnectivityMonitor(), storage, Base64Decoder.create())
        assertTrue(enrollmentAgent.fetchAndPersistEnrollment())
        val enrollment = enrollmentAgent.getEnrollment()
        assertEquals(userId, enrollment.userId)
        // The internal id matches the enrollment that fetchAndPersistEnrollment persisted into
        // storage.
        assertEquals(storage.enrollment!!.internalId, enrollment.userInternalId)

        // A user outside any study has no enrollment on the server and none in the token.
        remote.loggedIn(research = false)
        assertFalse(enrollmentAgent.fetchAndPersistEnrollment())
        assertThrows(IllegalStateException::class.java) { runBlocking { enrollmentAgent.getEnrollment() } }
        // Makes Unit the value of the runBlocking lambda; otherwise the test method would return
        // the exception from assertThrows, and JUnit needs a test method that returns nothing.
        Unit
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val userId = remote.loggedIn()
        val oldToken = storage.token
        // Two hours later the old token is no longer accepted, yet a refresh still succeeds, as
        // the new token in storage shows.
        remote.server.advanceClock(2 * 3600)

        // The old token is passed in explicitly; the retried call still returns the flags, and
        // storage then holds a new token that authTokenManager also returns.
        val flags = getResult { api.getFeatureFlag(oldToken!!, userId) }

        assertEquals(listOf("device_embplus_bt:enabled"), flags.data?.features)
        assertNotEquals(oldToken, storage.token)
        assertEquals(storage.token, remote.authTokenManager.getAuthToken())
    }

    @Test
    fun refusedRefreshLogsTheUserOut() = runBlocking {
        val userId = remote.loggedIn()
        var failures = 0
        remote.authTokenManager.addCallback(object : AuthTokenManager.Callback {
            override fun onAuthenticationFailed() { failures++ }
        })
        // 31 × 24 × 3600 = 2,678,400 s, far enough that the refresh is refused, as the assertions
        // below show.
        remote.server.advanceClock(31L * 24 * 3600)

        val flags = getResult { api.getFeatureFlag(storage.token!!, userId) }

        // The refused refresh ends as 401, clears both tokens, leaves getAuthToken returning an
        // empty string and fires the failure callback exactly once.
        assertEquals(401, flags.error?.code)
        assertNull(storage.token)
        assertNull(storage.refreshToken)
        assertEquals("", remote.authTokenManager.getAuthToken())
        assertEquals(1, failures)
    }

    @Test
    fun unknownKeysInRepliesFailTheStrictDecoders() = runBlocking {
        val userId = remote.loggedIn()
        // From here on, every reply carries an additional key named addedLater.
        remote.server.extraReplyKey = "addedLater"

        // The account API's converter: the call ends as an aborted result.
        assertEquals(StatusCode.ABORTED, getResult { api.getFeatureFlag(storage.token!!, userId) }.error)
        // The usage service's decoder.
        val usage = UsageServiceFactory().getService("https://api.vendor.example/usage-service", remote.authTokenManager)
        // The usage service does not wrap the failure in a result: the SerializationException
        // escapes the suspend call itself.
        assertThrows(SerializationException::class.java) {
            runBlocking { usage.postAppUsagePeriod(userId, AppUsage(null, 1, "android", "35", "1.0", "3.3.7", "app", emptyMap())) }
        }
        // The upload's ack: the file went up, but the acknowledgement can't be read.
        val upload = SessionUploadUseCase(UploadServiceFactory().getService("https://api.healthcloud.example/session-upload", remote.authTokenManager))
        val file = File(remote.context.filesDir, "s.ebf").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertThrows(SerializationException::class.java) {
            runBlocking { upload.uploadSessionFile("SN", file.absolutePath, ".ebf", 1, "application/octet-stream", emptyMap(), true) }
        }
        // Exactly one stored upload has bytes, which shows that the file reached the server before
        // the acknowledgement failed to decode.
        assertEquals(1, remote.server.uploads.values.count { it.bytes != null })
    }

    /**
     * Its status LiveData never gets a value, and start, stop and notifyServerDown do nothing, so
     * agents reading it get no connectivity status.
     */
    private class NoConnectivityMonitor : ConnectivityMonitor {
        override val connectivityStatus = MutableLiveData<ConnectivityStatus>()
        override fun startListening() {}
        override fun stopListening() {}
        override fun notifyServerDown() {}
    }
}
