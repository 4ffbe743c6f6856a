package app.device.support

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import f.a.a.g.c_2

/**
 * Counting starts at 1, so maxAttempts is the total number of runs; with 1 or less, block runs
 * once and is never retried.
 */
suspend fun retryOnUnauthorizedUpTo(provider: AuthTokenProvider, maxAttempts: Int, block: suspend () -> Unit) =
    retryOnUnauthorized(provider, attempt = 1, maxAttempts = maxAttempts, block)

// On a 401 the token provider is told about the failure and the block runs again while attempts remain
suspend fun retryOnUnauthorized(
    provider: AuthTokenProvider,
    attempt: Int,
    maxAttempts: Int,
    block: suspend () -> Unit
) {
    try {
        block()
    } catch (exception: c_2) {

        // Only the matching status is retried; any other c_2, or one thrown on the last attempt,
        // is rethrown unchanged.
        if (attempt < maxAttempts &&
            exception.a().d() == f.a.b.t.a.T()
        ) {
            LoggerUtils.logWarning(
                "Received 401 from ${
                    f.a.a.i.e_2.b(exception.a()).url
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
