package app.healthmonitor.logic

import com.obrorix.android.tool.TokenManager
import com.obrorix.common.log.LogToken
import com.obrorix.common.log.Logger
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.embrace.api.TokenAuthenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Decides whether a request rejected for authentication is retried with a new token.
 * A failed POST to the login endpoint and a failed POST to the token refresh endpoint are not retried.
 * Any other request is handled by [TokenAuthenticator], after which the token manager reloads the token.
 */
class AuthTokenAuthenticator(
    private val tokenManager : TokenManager,
    private val logger : Logger,
    private val authTokenProvider : AuthTokenProvider): TokenAuthenticator(logger) {

    /**
     * Returning null tells OkHttp not to retry and hands the rejected response back. The path
     * checks use contains, so any path holding the segment matches.
     */
    override fun authenticate(route : Route?, response : Response) : Request? {
        val unauthorizedUrl = response.request.url
        when {
            unauthorizedUrl.encodedPath.contains("/login") && "POST" == response.request.method -> return null // Failed Login
        }
        when {
            unauthorizedUrl.encodedPath.contains("/accessToken") && "POST" == response.request.method -> {
                // The refresh call was rejected, so the refresh token is no longer valid; no retry.
                logger.w(LogToken("emp-refresh", "expired", null, "Refresh token is invalid, request login to the user"))
                return null
            }
        }
        val newRequest = super.authenticate(route, response)
        // Runs after the parent has obtained a new token so the manager picks it up; it also runs
        // when the parent returns null.
        tokenManager.reloadToken()
        return newRequest
    }

    /**
     * onAuthFailed runs first, so the token returned is the one left after that call.
     */
    override fun getNewToken(forceRefresh : Boolean) : String {
        authTokenProvider.onAuthFailed()
        return authTokenProvider.getAuthToken()!!
    }
}
