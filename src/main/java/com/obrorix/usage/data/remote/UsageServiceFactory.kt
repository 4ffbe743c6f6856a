package com.obrorix.usage.data.remote

import com.obrorix.common.repositories.providers.AuthTokenProvider
import io.ktor.client.engine.android.Android

internal class UsageServiceFactory {
    /**
     * Each call builds a new UsageServiceImpl with a freshly created RestService; nothing is
     * cached between calls.
     */
    fun getService(
        endpoint: String,
        authTokenProvider: AuthTokenProvider,
    ): UsageService =
        UsageServiceImpl(
            endpoint,
            authTokenProvider,
            // no extra configuration
            Android.create { }
        )
}
