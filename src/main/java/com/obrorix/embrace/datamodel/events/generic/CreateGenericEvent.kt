/*
 * Holds a generic event's timestamp, duration and note, encodable with kotlinx.serialization.
 */
package com.obrorix.embrace.datamodel.events.generic

import kotlinx.serialization.Serializable

@Serializable
data class CreateGenericEvent(val timestamp: Long, val duration: Long, val note: String)
