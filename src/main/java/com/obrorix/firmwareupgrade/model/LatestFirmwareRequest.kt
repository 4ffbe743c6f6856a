/*
 * Serializable request holding deviceSerial, hwRev and stage as plain strings.
 */
package com.obrorix.firmwareupgrade.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestFirmwareRequest(
    val deviceSerial: String,
    val hwRev: String,
    val stage: String
)
