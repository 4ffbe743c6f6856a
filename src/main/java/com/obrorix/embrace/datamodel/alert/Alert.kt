/*
 * Serializable alert grouping a status with call and message lists, all three required when
 * decoding.
 */
package com.obrorix.embrace.datamodel.alert

import kotlinx.serialization.Serializable

@Serializable
data class Alert(
    val status: AlertStatus,
    val calls: List<AlertCall>,
    val messages: List<AlertMessage>
)
