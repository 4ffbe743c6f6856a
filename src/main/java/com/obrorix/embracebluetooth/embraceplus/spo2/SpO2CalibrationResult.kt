/*
 * Red and infrared channel states carried together in one status packet.
 */
package com.obrorix.embracebluetooth.embraceplus.spo2

data class SpO2CalibrationResult(
    val red: SpO2CalibrationChannel,
    val infrared: SpO2CalibrationChannel
)
