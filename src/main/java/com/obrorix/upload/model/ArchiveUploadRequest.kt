/*
 * Serializable request body naming an archive file and giving its checksum.
 */
package com.obrorix.upload.model

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveUploadRequest(
    val fileName: String,
    val checksum: String
)
