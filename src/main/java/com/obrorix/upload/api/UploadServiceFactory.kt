/*
 * Builds an UploadService after passing the endpoint through ServerOverride.resolve, with a new
 * default Android Ktor engine on each call.
 */
package com.obrorix.upload.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.ServerOverride
import io.ktor.client.engine.android.Android

class UploadServiceFactory {
    fun getService(endpoint: String, authTokenProvider: AuthTokenProvider): UploadService =
        UploadServiceImpl(
            ServerOverride.resolve(endpoint),
            authTokenProvider,
            Android.create { }
        )
}
