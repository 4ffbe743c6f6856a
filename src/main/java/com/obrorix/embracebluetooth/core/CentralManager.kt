package com.obrorix.embracebluetooth.core

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import com.obrorix.embracebluetooth.util.getGattStatusMessage
import com.obrorix.embracebluetooth.util.isGattSuccess

/**
 * Extracts the log properties from a [BluetoothGatt] instance.
 *
 * @param gatt The [BluetoothGatt] instance from which to extract properties.
 * @return A map object containing relevant log properties.
 */
@SuppressLint("MissingPermission")
internal fun getLogProperties(gatt: BluetoothGatt) = mapOf(
    "gatt" to gatt.toString(),
    "macAddress" to gatt.device.address,
    "deviceName" to gatt.device.name,
)

/**
 * Logs a message with GATT status information.
 *
 * @param logger The EmbraceLogger to log the message.
 * @param message The log message.
 * @param status The GATT status (e.g., [BluetoothGatt.GATT_SUCCESS]).
 * @param gatt The [BluetoothGatt] instance, if available.
 */
internal fun logGattStatus(
    logger: EmbraceLogger,
    message: String,
    status: Int,
    gatt: BluetoothGatt?
) {
    // The status entry is always present. GATT entries are added only when a gatt is given.
    val statusProperties = mapOf("status" to status.getGattStatusMessage())
    val gattProperties = gatt?.let { getLogProperties(it) } ?: emptyMap()
    val properties = statusProperties + gattProperties
    // Success is logged at debug level and any other status at error level.
    if (status.isGattSuccess()) {
        logger.d(message, properties)
    } else {
        logger.e(message, properties)
    }
}
