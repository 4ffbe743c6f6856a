package com.obrorix.healthmonitor.util.auth

import app.device.support.retryOnUnauthorizedUpTo
import com.obrorix.common.repositories.providers.AuthTokenProvider

/**
 * Runs block, telling this provider about a 401 and running block again, up to maxAttempts runs.
 */
suspend fun AuthTokenProvider.runAuthenticated(maxAttempts: Int, block: suspend () -> Unit) =
    retryOnUnauthorizedUpTo(this, maxAttempts, block)
