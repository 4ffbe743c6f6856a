/*
 * Holds an alert's status and its list of recipients for serializing within a list entry.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import kotlinx.serialization.Serializable

@Serializable
data class SeizureAlertListItemAlert(
    val status: AlertStatusReason,
    val recipients: List<AlertRecipient>
)
