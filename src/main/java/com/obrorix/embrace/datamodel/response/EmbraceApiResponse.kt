package com.obrorix.embrace.datamodel.response

import kotlinx.serialization.Serializable

/**
 * A generic response from the server.
 */
@Serializable
data class EmbraceApiResponse<T>(
    val payload: T,
    val status: String,
    val statusText: String,
    val errorCode: Int = 0,
)
