/*
 * Status and current value for one SpO2 light channel.
 */
package com.obrorix.embracebluetooth.embraceplus.spo2

data class SpO2CalibrationChannel(
    val status: SpO2CalibrationStatus,
    val current: Int
)
