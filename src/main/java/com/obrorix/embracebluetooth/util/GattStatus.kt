/*
 * Turns GATT status codes and BluetoothProfile connection states into log strings pairing a
 * readable name with the raw number, and tests a status for success.
 */
package com.obrorix.embracebluetooth.util

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile

/**
 * Readable name of a GATT status code, with the number, e.g. "GATT_SUCCESS(0)".
 */
internal fun Int.getGattStatusMessage(): String {
    // The first matching branch wins, so a code listed twice would keep only the earlier name.
    val name = when (this) {
        BluetoothGatt.GATT_SUCCESS -> "GATT_SUCCESS"
        BluetoothGatt.GATT_READ_NOT_PERMITTED -> "GATT_READ_NOT_PERMITTED"
        BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "GATT_WRITE_NOT_PERMITTED"
        BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "GATT_INSUFFICIENT_AUTHENTICATION"
        BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "GATT_REQUEST_NOT_SUPPORTED"
        BluetoothGatt.GATT_INVALID_OFFSET -> "GATT_INVALID_OFFSET"
        BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION -> "GATT_INSUFFICIENT_AUTHORIZATION"
        BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "GATT_INVALID_ATTRIBUTE_LENGTH"
        BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "GATT_INSUFFICIENT_ENCRYPTION"
        // These raw codes have no BluetoothGatt constant used here, so they are matched by number.
        0x08 -> "GATT_CONN_TIMEOUT"
        0x13 -> "GATT_CONN_TERMINATE_PEER_USER"
        0x16 -> "GATT_CONN_TERMINATE_LOCAL_HOST"
        0x3E -> "GATT_CONN_FAIL_ESTABLISH"
        0x85 -> "GATT_ERROR"
        BluetoothGatt.GATT_CONNECTION_CONGESTED -> "GATT_CONNECTION_CONGESTED"
        BluetoothGatt.GATT_FAILURE -> "GATT_FAILURE"
        else -> "GATT_UNKNOWN"
    }
    // The number is always appended, e.g. an unmatched 999 gives "GATT_UNKNOWN(999)".
    return "$name($this)"
}

/**
 * Readable name of a BluetoothProfile connection state, e.g. "STATE_CONNECTED(2)".
 */
internal fun getProfileStateMessage(state: Int): String {
    val name = when (state) {
        BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
        BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
        BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
        BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
        else -> "STATE_UNKNOWN"
    }
    // Any value outside the four profile states prints as STATE_UNKNOWN with its number.
    return "$name($state)"
}

/**
 * Only GATT_SUCCESS counts; every other code, known or not, is a failure.
 */
internal fun Int.isGattSuccess(): Boolean = this == BluetoothGatt.GATT_SUCCESS
