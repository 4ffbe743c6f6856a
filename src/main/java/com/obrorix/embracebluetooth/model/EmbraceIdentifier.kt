/*
 * Identifies a device by serial and address, and derives its model from the serial.
 */
package com.obrorix.embracebluetooth.model

data class EmbraceIdentifier(
    val serial: String,
    val address: String,
) {
    val model: EmbraceDeviceModel
        get() = EmbraceDeviceModel(serial)
}
