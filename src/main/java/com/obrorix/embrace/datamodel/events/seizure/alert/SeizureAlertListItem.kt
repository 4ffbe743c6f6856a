/*
 * Serializable list entry that pairs one seizure with its alert; both are required.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import kotlinx.serialization.Serializable

@Serializable
data class SeizureAlertListItem(
    val seizure: SeizureAlertListItemSeizure,
    val alert: SeizureAlertListItemAlert
)
