/*
 * Holds a serializable record of a device's identifier, timestamps, firmware, app release,
 * sensitivity level and trigger type.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing when decoding; the others must be present.
 */
@Serializable
data class CreateDeviceTrigger(
    val deviceId: Long,
    val timestamp: Long,
    val firmware: String? = null,
    val appRelease: String? = null,
    val sensitivityLevel: Int,
    val receivedAt: Long? = null,
    val type: EventTriggerEventType
)
