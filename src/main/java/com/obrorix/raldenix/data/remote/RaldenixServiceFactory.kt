/*
 * Builds a RaldenixServiceImpl per call, with the endpoint run through ServerOverride.resolve
 * first.
 */
package com.obrorix.raldenix.data.remote

import com.obrorix.common.repositories.providers.AuthTokenProvider

import com.obrorix.common.util.ServerOverride
import io.ktor.client.engine.android.Android

class RaldenixServiceFactory {
    fun getService(endpoint: String, authTokenProvider: AuthTokenProvider): RaldenixService {
        // Each call creates a new Ktor Android engine with default config.
        val client = Android.create { }
        return RaldenixServiceImpl(ServerOverride.resolve(endpoint), authTokenProvider, client)
    }
}
