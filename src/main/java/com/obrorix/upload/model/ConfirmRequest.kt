/*
 * Serializable confirmation body: a checksum plus string metadata pairs.
 */
package com.obrorix.upload.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(
    val checksum: String,
    val metadata: Map<String, String>
)
