/*
 * Serializable payload pairing a seizure part with an alert part, both required when decoding.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import kotlinx.serialization.Serializable

@Serializable
data class CreateSeizureAlert(
    val seizure: CreateSeizureAlertSeizure,
    val alert: CreateSeizureAlertAlert,
)
