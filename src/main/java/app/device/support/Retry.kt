package app.device.support

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import io.ktor.client.features.ResponseException
import io.ktor.client.statement.request
import io.ktor.http.HttpStatusCode

/**
 * Counting starts at 1, so maxAttempts is the total number of runs; with 1 or less, block runs
 * once and is never retried.
 */
suspend fun retryOnUnauthorizedUpTo(provider: AuthTokenProvider, maxAttempts: Int, block: suspend () -> Unit) =
    retryOnUnauthorized(provider, attempt = 1, maxAttempts = maxAttempts, block)

suspend fun retryOnUnauthorizedOnce(provider: AuthTokenProvider, maxAttempts: Int, block: suspend () -> Unit) =
    retryOnUnauthorizedUpTo(provider, maxAttempts, block)

// On a 401 the token provider is told about the failure and the block runs again while attempts remain
suspend fun retryOnUnauthorized(
    provider: AuthTokenProvider,
    attempt: Int,
    maxAttempts: Int,
    block: suspend () -> Unit
) {
    try {
        block()
    } catch (exception: ResponseException) {

        // Only the matching status is retried; any other ResponseException, or one thrown on the last attempt,
        // is rethrown unchanged.
        if (attempt < maxAttempts &&
            exception.response.status == HttpStatusCode.Unauthorized
        ) {
            LoggerUtils.logWarning(
                "Received 401 from ${
                    exception.response.request.url
                }, trying to refresh token..."
            )
            // The provider is notified before block runs again, never after.
            provider.onAuthFailed()

            retryOnUnauthorized(
                provider,
                attempt + 1,
                maxAttempts,
                block
            )
        } else {
            throw exception
        }
    }
}
