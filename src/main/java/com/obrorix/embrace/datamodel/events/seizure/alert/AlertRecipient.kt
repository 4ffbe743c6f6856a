/*
 * Serializable record of one recipient's alias and phone, both required strings.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import kotlinx.serialization.Serializable

@Serializable
data class AlertRecipient(
    val alias: String,
    val phone: String
)
