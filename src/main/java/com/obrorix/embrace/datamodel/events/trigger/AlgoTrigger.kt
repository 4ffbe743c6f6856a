/*
 * Serializable trigger record that supplies the user id, timestamp and event type required by
 * TriggerInterface, plus an algorithm version string.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.Serializable

@Serializable
data class AlgoTrigger(
    override val userId: Long,
    override val timestamp: Long,
    override val type: EventTriggerEventType,
    val algoVersion: String
) : TriggerInterface
