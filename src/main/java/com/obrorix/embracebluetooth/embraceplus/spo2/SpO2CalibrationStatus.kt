/*
 * Calibration state of one channel, decoded from a status byte. from maps bytes 0 through 5 in
 * declaration order. Any other byte, such as 7 or -1, falls back to NOT_ACTIVE, which the handler
 * ignores.
 */
package com.obrorix.embracebluetooth.embraceplus.spo2

public enum class SpO2CalibrationStatus {
    NOT_ACTIVE,
    ACTIVE,
    BLOCKED,
    CONTINUE,
    DONE,
    DONE_NO_MATCH;

    public companion object {
        public fun from(byte: Byte): SpO2CalibrationStatus {
            return when (byte.toInt()) {
                0 -> NOT_ACTIVE
                1 -> ACTIVE
                2 -> BLOCKED
                3 -> CONTINUE
                4 -> DONE
                5 -> DONE_NO_MATCH
                else -> NOT_ACTIVE
            }
        }
    }
}
