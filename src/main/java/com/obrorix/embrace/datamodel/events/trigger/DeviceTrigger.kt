/*
 * Holds a trigger reported by a device, decoded when the wrapper's type is "device";
 * sensitivityLevel defaults to 2 and receivedAt to null when the JSON omits them.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTrigger(
            val id: Long,
        val deviceId: Long,
        override val userId: Long,
        override val timestamp: Long,
        override val type: EventTriggerEventType,
            val firmware: String,
            val appRelease: String,
        val sensitivityLevel: Int = 2,
            val receivedAt: Long? = null
) : TriggerInterface
