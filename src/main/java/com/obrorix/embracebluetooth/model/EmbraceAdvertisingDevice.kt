/*
 * Holds one scan result for an advertising device plus its serial, from which the device model is
 * derived.
 */
package com.obrorix.embracebluetooth.model

import android.bluetooth.le.ScanResult
import java.util.UUID

class EmbraceAdvertisingDevice(
    override val RSSI: Int,
    override val address: String,
    var serial: String,
    override val advertisementData: ScanResult,
) : BluetoothAdvertisingDevice {
    /**
     * Recomputed on every read, so it follows any change to serial.
     */
    val model: EmbraceDeviceModel
        get() = EmbraceDeviceModel(serial)
    
    companion object {
        val ServiceIdentifier: UUID = UUID.fromString("3EA00001-E0E2-E4FF-9069-6A7F0AE28705")
    }
}
