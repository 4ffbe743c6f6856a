/*
 * Action byte sent as the only payload byte of the calibration command.
 */
package com.obrorix.embracebluetooth.embraceplus.spo2

internal enum class SpO2CalibrationAction(val rawValue: Byte) {
    START(0x01),
    CONTINUE(0x02),
    GET_STATUS(0x03)
}
