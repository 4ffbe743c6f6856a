/*
 * Serializable error entry pairing a numeric code with its message text.
 */
package com.obrorix.embrace.datamodel.events

import kotlinx.serialization.Serializable

@Serializable
data class EventErrorMessage(
    val code: Int,
    val message: String
)
