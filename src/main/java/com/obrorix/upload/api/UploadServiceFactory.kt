package com.obrorix.upload.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import f.a.a.f.l.a_2

class UploadServiceFactory {
    /**
     * Each call creates a new UploadServiceImpl; nothing is cached.
     */
    fun getService(endpoint: String, authTokenProvider: AuthTokenProvider): UploadService =
        UploadServiceImpl(
            endpoint,
            authTokenProvider,
            a_2.create { }
        )
}
