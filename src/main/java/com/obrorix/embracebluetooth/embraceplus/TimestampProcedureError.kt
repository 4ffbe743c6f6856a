/*
 * Names the zero and negative error codes that a timestamp procedure can report.
 */
package com.obrorix.embracebluetooth.embraceplus

enum class TimestampProcedureError(val rawValue: Byte) {
    Generic(0),
    InvalidPayload(-0x01),
    InvalidStep(-0x02),
    InvalidProcedure(-0x03),
    InvalidArguments(-0x04);
    companion object {
        /**
         * Returns null when no entry matches the byte.
         */
        operator fun invoke(rawValue: Byte) =
            values().firstOrNull { it.rawValue == rawValue }
    }
}
