package com.obrorix.upload.model

import kotlinx.serialization.Serializable

/**
 * Response carrying the file checksum and the URL to upload the file to.
 */
@Serializable
data class UploadResponse(
    val checksum: String,
    val uploadUrl: String
)
