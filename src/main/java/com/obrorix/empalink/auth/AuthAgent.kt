package com.obrorix.empalink.auth

import com.obrorix.common.util.ServerOverride
import com.obrorix.empalink.utils.EmpaLinkUtils
import com.obrorix.empalink.utils.EmpaLog
import com.obrorix.empalink.utils.OkHttpClientFactory
import java.io.IOException
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Logs in with the API key and keeps the server's session cookie in the client every SDK request
 * uses (session creation, chunk upload, label file).
 */
class AuthAgent {

    private val cookieStore: CookieStore = CookieManager().cookieStore

    private val client: OkHttpClient = OkHttpClientFactory.provideClient(cookieStore).let {
        // A local stand-in server speaks plain HTTP.
        if (System.getProperty(ServerOverride.PROPERTY) != null) {
            it.newBuilder().connectionSpecs(listOf(ConnectionSpec.CLEARTEXT)).build()
        } else it
    }

    fun getClient(): OkHttpClient = client

    fun getSessionIdCookie(): HttpCookie? = cookieStore.cookies.firstOrNull { it.name == SESSION_COOKIE }

    /**
     * Posts the key; onSuccess gets the session id once the server answers {"status":"ok"} and sets
     * the session cookie. Any other answer or a network failure calls onFailure.
     */
    fun doLogin(apiKey: String, onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        val request = Request.Builder()
            .url(ServerOverride.resolve(API_URL_LOGIN))
            .post(FormBody.Builder().add("api_key", apiKey).build())
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                EmpaLog.e(TAG, "login failed", e)
                onFailure()
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { if (it.code == 200) it.body?.string() else null }
                val sessionId = getSessionIdCookie()?.value
                if (EmpaLinkUtils.getResponseStatus(text) == "ok" && sessionId != null) {
                    onSuccess(sessionId)
                } else {
                    EmpaLog.e(TAG, "login refused: ${response.code} $text")
                    onFailure()
                }
            }
        })
    }

    companion object {
        private const val TAG = "AuthAgent"
        private const val SESSION_COOKIE = "PHPSESSID"
        private const val API_URL_LOGIN = "https://sessions.example/connect/link/api_login.php"
    }
}
