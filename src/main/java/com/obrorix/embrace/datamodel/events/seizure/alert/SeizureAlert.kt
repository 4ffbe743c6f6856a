/*
 * Serializable pairing of a Seizure with its Alert, so both are encoded and decoded together as
 * one object.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import com.obrorix.embrace.datamodel.alert.Alert
import com.obrorix.embrace.datamodel.events.seizure.Seizure
import kotlinx.serialization.Serializable

@Serializable
data class SeizureAlert(
    val seizure: Seizure,
    val alert: Alert,
)
