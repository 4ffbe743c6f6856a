package com.obrorix.healthmonitor.logic

import com.obrorix.android.tool.TokenManager
import com.obrorix.common.log.LogApiError
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import com.obrorix.common.util.StringUtils
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.api.TokenRefresher
import com.obrorix.healthmonitor.storage.AppStorage
import io.ktor.http.HttpStatusCode
import okhttp3.Response

class AuthTokenManager(
    private val tokenManager: TokenManager,
    private val appStorage: AppStorage,
    private val embraceApi: () -> EmbraceApi
) : AuthTokenProvider, TokenRefresher {

    init {
        // Registered in init, so an expired token always clears stored tokens and notifies
        // auth-failure callbacks.
        tokenManager.addCallback(object : TokenManager.Callback {
            override fun notifyTokenExpired() {
                logout()
            }

            override fun notifyTokenRefreshed() {
                // No action required after refresh
            }
        })
    }

    /**
     *  In the event a request is unauthorized, indicating that something has gone wrong with the
     *  user's authorization, this class provides a list of callbacks that are notified and perform
     *  the necessary action on failure.
     */
    interface Callback {
        fun onAuthenticationFailed()
    }

    private val callbacks = mutableListOf<Callback>()

    /**
     * Register a {@link Callback} which will be notified if authentication fails
     * @param callback
     */
    fun addCallback(callback: Callback) {
        // Duplicates are ignored, so a callback added twice is notified once per failure.
        if (!callbacks.contains(callback)) {
            callbacks += callback
        }
    }

    /**
     * Remove a {@link Callback} for being notified if authentication fails.
     * @param callback
     */
    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * Clears the authentication token and notifies all callbacks that the current user has been
     * logged out.
     */
    fun logout() {
        with(appStorage) {
            // Storage is cleared before reloadToken so the token manager reloads the emptied
            // values, then callbacks run.
            token = null
            refreshToken = null
        }
        tokenManager.reloadToken()
        callbacks.forEach(Callback::onAuthenticationFailed)
    }

    /**
     * Throws IllegalStateException when no refresh token is stored.
     */
    private fun getRefreshToken(): String = appStorage.refreshToken ?: error("Refresh token has not been stored!")

    /**
     *  AuthTokenProvider and TokenRefresher implementation
     */
    override fun getAuthToken(): String = tokenManager.getToken().orEmpty()

    /**
     * Without a refresh token the session cannot be renewed, so the user is logged out.
     */
    override fun onAuthFailed() {
        val refreshToken = appStorage.refreshToken
        if (refreshToken == null) {
            logout()
        } else {
            refreshAccessToken(refreshToken)
        }
    }

    /**
     * Returns false for every POST request, even after a successful refresh; throws if no refresh
     * token is stored.
     */
    override fun refreshToken(failedResponse: Response): Boolean =
        refreshAccessToken(getRefreshToken()) && failedResponse.request.method.equals("POST", ignoreCase = true).not()

    private fun refreshAccessToken(refreshToken: String): Boolean {
        val response = embraceApi().accessTokenSync(refreshToken, "").execute()
        // Error bodies are checked first: these return false, and only one specific status code
        // also logs out.
        if (response.errorBody() != null) {
            LoggerUtils.logWarning(LogApiError(response.code(), "Unauthorized", "POST", "/accessToken"))
            if (response.code() == HttpStatusCode.Unauthorized.value) {
                logout()
            }
        } else if (response.isSuccessful) {
            // A successful response without a body throws instead of returning.
            val payload = response.body() ?: error("Response body of a successful response is null")
            val newAccessToken = payload.payload.accessToken
            val newRefreshToken = payload.payload.refreshToken
            with(appStorage) {
                token = StringUtils.buildToken(newAccessToken)
                this.refreshToken = StringUtils.buildToken(newRefreshToken)
            }
            // Reloaded after storing so the token manager picks up the new access token.
            tokenManager.reloadToken()
        } else {
            // A failed response with no error body throws rather than returning false.
            error("Response is not successful but error body is null!")
        }
        return response.isSuccessful
    }

}
