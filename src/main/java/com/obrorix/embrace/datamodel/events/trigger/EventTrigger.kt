/*
 * Pairs the trigger source with its payload, which stays null for manual triggers or when "event"
 * is missing.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.Serializable

@Serializable(with = EventTriggerSerializer::class)
data class EventTrigger(val type: EventTriggerType, val event: TriggerInterface?)
