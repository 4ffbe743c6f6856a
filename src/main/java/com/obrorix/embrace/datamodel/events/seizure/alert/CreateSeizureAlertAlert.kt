/*
 * Serializable payload holding only the status reason for an alert being created.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import kotlinx.serialization.Serializable

@Serializable
data class CreateSeizureAlertAlert(
    val status: AlertStatusReason,
)
