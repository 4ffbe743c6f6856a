/*
 * Retries a 401 once, with a fresh token, for any path outside login and accessToken. The first
 * thread to see a 401 refreshes through TokenRefresher, and the others spin until it finishes.
 * Each then signs its original request with the token from AuthTokenProvider and sends it again. A
 * failed refresh or a blank token returns the original 401.
 */
package com.obrorix.embrace.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interceptor that refreshes token.
 */
class TokenRefreshInterceptor(
    private val tokenProvider: AuthTokenProvider,
    private val tokenRefresher: TokenRefresher
) : Interceptor {

    /**
     * This flag is shared by all calls through this instance and is true while one refresh runs.
     */
    private val isRefreshingToken: AtomicBoolean = AtomicBoolean(false)

    companion object {
        const val UNAUTHORIZED = 401
    }

    /**
     * encodedPathSegments matches whole segments, so "/users/login" is excluded but
     * "/loginHistory" is not.
     */
    private fun shouldRefreshToken(response: Response): Boolean {
        return response.code == UNAUTHORIZED && !response.request.url.encodedPathSegments.contains("login") &&
                !response.request.url.encodedPathSegments.contains("accessToken")
    }

    private fun sign(request: Request, token: String): Request {
        return request.newBuilder().header("Authorization", token).build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (shouldRefreshToken(response)) {
            LoggerUtils.logWarning("[TokenRefreshInterceptor] ${chain.request().url} returned $UNAUTHORIZED")

            // Only the caller that flips false to true runs the refresh.
            if (isRefreshingToken.compareAndSet(false, true)) {
                try {
                    val refreshed = try {
                        tokenRefresher.refreshToken(response)
                    } catch (e: java.lang.RuntimeException) {
                        LoggerUtils.logError("[TokenRefreshInterceptor] Token refresh failed due to $e")
                        // The finally block still clears the flag on this early return.
                        return response
                    }
                    if (!refreshed) {
                        return response
                    }
                } finally {
                    // Clearing the flag here releases the spinning threads whether the refresh
                    // succeeded, returned false or threw.
                    isRefreshingToken.set(false)
                }
            } else {
                // wait for token to be refreshed
                while (isRefreshingToken.get()) {}
            }

            // now the token has been refreshed, if we have it, we can proceed
            val tokenBearer = tokenProvider.getAuthToken()
            // Waiting threads reach this point even if the refresh failed, so they rely on this
            // check.
            if (tokenBearer.isNullOrBlank()) {
                LoggerUtils.logError("[TokenRefreshInterceptor] Token has not been refreshed for call ${chain.request().url}")
                return response
            }
            // Otherwise we can proceed
            LoggerUtils.logInfo("[TokenRefreshInterceptor] Token is fresh, can proceed with signed ${chain.request().url}")
            // use closes the unread 401 response before the retry is sent.
            val signedRequest = response.use { previousResponse: Response ->
                sign(previousResponse.request, tokenBearer)
            }
            // The retry goes down the chain once. A second 401 is returned as it is, without
            // another refresh.
            return chain.proceed(signedRequest)
        }
        return response
    }
}
