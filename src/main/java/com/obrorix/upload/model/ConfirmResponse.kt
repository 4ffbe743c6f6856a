package com.obrorix.upload.model

import kotlinx.serialization.Serializable

/**
 * Server response after confirming upload.
 */
@Serializable
data class ConfirmResponse(
    val status: String,
    val message: String,
    val code: Int
)
