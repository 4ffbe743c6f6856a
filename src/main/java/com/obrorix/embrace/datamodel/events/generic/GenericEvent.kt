/*
 * Serializable event record tying a user and timestamp to a duration and note; its trigger is
 * encoded by EventTriggerSerializer.
 */
package com.obrorix.embrace.datamodel.events.generic

import com.obrorix.embrace.datamodel.events.trigger.EventTrigger
import com.obrorix.embrace.datamodel.events.trigger.EventTriggerSerializer
import kotlinx.serialization.Serializable

@Serializable
data class GenericEvent(
    val id: Long,
    val userId: Long,
    val timestamp: Long,
    val duration: Long,
    val note: String,

    @Serializable(with = EventTriggerSerializer::class)
    val trigger: EventTrigger
) {
    /**
     * Integer division truncates toward zero, so a duration of 2999 yields 2.
     */
    val durationInSeconds: Int
        get() = (duration / 1000).toInt()
}
