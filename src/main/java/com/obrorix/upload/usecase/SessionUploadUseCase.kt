/*
 * Uploads a local file through UploadService after hashing it with SHA-256 and Base64-encoding the
 * digest. Both upload paths first ask the service for an upload URL with that checksum, then send
 * the file to that URL with the same checksum. The per-key session upload can also confirm the
 * upload afterwards.
 */
package com.obrorix.upload.usecase

import com.obrorix.upload.api.UploadService
import com.obrorix.upload.model.ArchiveUploadRequest
import com.obrorix.upload.model.ConfirmRequest
import com.obrorix.upload.model.FileUploadRequest
import com.obrorix.upload.utils.computeHash
import com.obrorix.upload.utils.fileSystem
import com.obrorix.upload.utils.toChecksumSource

import com.obrorix.upload.utils.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

class SessionUploadUseCase (private val service: UploadService) {
    /**
     * Fails with IllegalArgumentException when the path is missing, so no service call is made.
     * Otherwise it reads the whole file through a SHA-256 hashing source in 1024-byte reads, and
     * use closes the file even if hashing throws.
     */
    private fun calculateBase64Checksum(archivePath: String, fileSystem: FileSystem = fileSystem()) : String {
        val path = archivePath.toPath()
        require(fileSystem.exists(path)) { "Provided path does not exist $path" }
        val digest = fileSystem.source(path).buffer().use { fileBufferedSource ->
            val fileHashingSource = fileBufferedSource.toChecksumSource()
            fileHashingSource.computeHash()
        }
        return digest.base64()
    }

    suspend fun uploadArchive(userId: String, path: String, sessionId: String? = null) {
        val sha256checksum = calculateBase64Checksum(path)
        val archiveUploadRequest = ArchiveUploadRequest(userId, sha256checksum)
        val archiveUploadResponse = service.requestArchiveUpload(archiveUploadRequest)
        val url = archiveUploadResponse.uploadUrl

        // The archive path has no confirmation step, and this call's result is not returned to the
        // caller.
        service.uploadFile(url, path, sha256checksum, sessionId)
    }

    suspend fun uploadSessionFile(userId: String,
                                  path: String,
                                  key: String,
                                  contentLength: Long,
                                  sessionId: String? = null,
                                  properties: Map<String, String> = mapOf(),
                                  verify: Boolean = true) : Boolean {
        // The checksum is computed once and reused for the upload request, the transfer and the
        // confirmation, so all three carry the same value.
        val sha256checksum = calculateBase64Checksum(path)

        val fileUploadRequest = FileUploadRequest(userId, contentLength, sha256checksum)
        val fileUploadResponse = service.requestUpload(key, fileUploadRequest)
        val url = fileUploadResponse.uploadUrl

        val success = service.uploadFile(url, path, sha256checksum, sessionId)

        // confirm
        if (success && verify) {
            // Confirmation runs only when the transfer reported success and verify is true. With
            // verify false, the caller gets the upload result unconfirmed.
            val request = ConfirmRequest(sha256checksum, properties)
            service.confirmUpload(key, request)
        }
        return success
    }
}
