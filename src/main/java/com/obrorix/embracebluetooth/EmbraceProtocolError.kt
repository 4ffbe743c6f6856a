/*
 * Maps the negative protocol error bytes -1 to -6 to named errors; invoking the companion with any
 * other byte returns null.
 */
package com.obrorix.embracebluetooth

internal enum class EmbraceProtocolError(val rawValue: Byte) {
    INVALID_PARAMETER(-1),
    INVALID_PACKET(-2),
    BLE_ERROR(-3),
    GENERIC(-4),
    NOT_ALLOWED(-5),
    EXECUTION_FAILED(-6);
    companion object {
        operator fun invoke(b: Byte): EmbraceProtocolError? {
            return values().firstOrNull {it.rawValue == b}
        }
    }
}
