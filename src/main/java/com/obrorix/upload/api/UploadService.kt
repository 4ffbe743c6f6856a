/*
 * Suspending network calls for uploads. Two requests return an UploadResponse. A local file can be
 * sent to a given URL with its checksum, and success comes back as a Boolean. A final call
 * confirms the upload at an endpoint.
 */
package com.obrorix.upload.api

import com.obrorix.upload.model.ArchiveUploadRequest
import com.obrorix.upload.model.ConfirmRequest
import com.obrorix.upload.model.ConfirmResponse
import com.obrorix.upload.model.FileUploadRequest
import com.obrorix.upload.model.UploadResponse

interface UploadService {
    suspend fun requestArchiveUpload(request: ArchiveUploadRequest): UploadResponse
    suspend fun requestUpload(endpoint: String, request: FileUploadRequest): UploadResponse
    /**
     * Same as the next overload, plus a content type argument.
     */
    suspend fun uploadFile(
        uploadUrl: String,
        fileAbsolutePath: String,
        checksum: String,
        contentType: String?
    ): Boolean
    suspend fun uploadFile(
        uploadUrl: String,
        fileAbsolutePath: String,
        checksum: String
    ): Boolean
    /**
     * Confirmation may return null instead of a ConfirmResponse, so callers must handle a missing
     * result.
     */
    suspend fun confirmUpload(endpoint: String, request: ConfirmRequest): ConfirmResponse?
}
