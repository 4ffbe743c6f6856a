/*
 * Wraps a single seizure alert reason so it serializes as an object with one reason field.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import com.obrorix.embrace.datamodel.events.seizure.SeizureAlertReasons
import com.obrorix.embrace.datamodel.events.seizure.SeizureAlertReasonsSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AlertStatusReason(
    @Serializable(with = SeizureAlertReasonsSerializer::class)
    val reason: SeizureAlertReasons
)
