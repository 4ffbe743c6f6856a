package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

/**
 * An AWS SNS endpoint belonging to a user.
 */
@Serializable
data class SnsEndpoint(
    val userId:      Long = 0L,
    val endpointArn: String? = null
)
