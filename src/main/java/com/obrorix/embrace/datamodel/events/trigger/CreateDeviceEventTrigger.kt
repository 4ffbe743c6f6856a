/*
 * Serializable wrapper that pairs a CreateDeviceTrigger payload with a type tag, which defaults to
 * EventTriggerType.device when not given.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceEventTrigger(
    val type: EventTriggerType = EventTriggerType.device,
    val event: CreateDeviceTrigger
)
