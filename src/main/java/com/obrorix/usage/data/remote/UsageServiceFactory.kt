/*
 * Builds a UsageService as a UsageServiceImpl, passing the endpoint through ServerOverride.resolve
 * and using an Android Ktor engine created with default settings.
 */
package com.obrorix.usage.data.remote

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.ServerOverride
import io.ktor.client.engine.android.Android

internal class UsageServiceFactory {
    fun getService(
        endpoint: String,
        authTokenProvider: AuthTokenProvider,
    ): UsageService =
        UsageServiceImpl(
            ServerOverride.resolve(endpoint),
            authTokenProvider,
            // no extra configuration
            Android.create { }
        )
}
