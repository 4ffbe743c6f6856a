package com.obrorix.upload.model

import kotlinx.serialization.Serializable

/**
 * Request describing a file to upload: the device serial, a timestamp and the file checksum.
 */
@Serializable
data class FileUploadRequest(
    val deviceSerial: String,
    val timestamp: Long,
    val checksum: String
)
