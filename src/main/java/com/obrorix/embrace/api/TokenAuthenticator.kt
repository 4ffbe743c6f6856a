/*
 * Supplies OkHttp with new credentials after an authentication challenge, while subclasses say how
 * to get the token. authenticate retries the failed request with the new value in Authorization,
 * or returns null so the original response reaches the caller.
 */
package com.obrorix.embrace.api

import com.obrorix.common.log.LogToken
import com.obrorix.common.log.Logger
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Handles access token refresh.
 */
abstract class TokenAuthenticator(
    private val logger: Logger
) : Authenticator {

    companion object {
        const val TOKEN_REFRESH_LOG = "emp-refresh"
    }

    /**
     * Will refresh the current token.
     * @param tokenExpired indicates whether or not the token is expired.
     * @return the new token
     */
    @Throws(Exception::class)
    abstract fun getNewToken(tokenExpired: Boolean): String

    override fun authenticate(route: Route?, response: okhttp3.Response): Request? {
	    try {
		    val url = response.request.url
		    var tokenIsExpired = false
		    // A rejected POST to an accessToken path means the refresh call itself failed, so
		    // getNewToken is told the token is expired.
		    if (url.encodedPath.contains("/accessToken") &&
			    "POST" == response.request.method
		    ) {
			    logger.w(
				    LogToken(
					    type = TOKEN_REFRESH_LOG,
					    status = "expired",
					    info = null,
					    error = "Refresh token is invalid, request login to the user",
				    )
			    )
			    tokenIsExpired = true
		    }
		    val newToken = getNewToken(tokenIsExpired)
		    logger.w(
			    LogToken(
				    type = TOKEN_REFRESH_LOG,
				    status = "refreshed",
				    info = "Refresh token successful requesting ${url.encodedPath}",
				    error = null,
			    )
		    )
		    // The token is set as the Authorization value exactly as getNewToken returned it.
		    return response.request.newBuilder()
			    .header("Authorization", newToken)
			    .build()
	    } catch (e: Exception) {
		    logger.w(
			    LogToken(
				    type = TOKEN_REFRESH_LOG,
				    status = "expired",
				    info = null,
				    error = "Error refreshing token: ${e.message}",
			    )
		    )
	    }
	    // Any exception from getNewToken ends here, and the null stops OkHttp from retrying.
	    return null
    }

}
