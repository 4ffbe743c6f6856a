/*
 * Holds the standard Bluetooth Device Information service UUID and five of its characteristic
 * UUIDs as companion constants, for finding that service and its model, serial, firmware, hardware
 * and manufacturer characteristics.
 */
package com.obrorix.embracebluetooth.core

import java.util.UUID

class DeviceInformationService {
    companion object {
        val deviceInformation: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")

        val modelNumber: UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
        val serialNumber: UUID = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB")
        val firmwareRevision: UUID = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")
        val hardwareRevision: UUID = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB")
        val manufacturerName: UUID = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
    }
}
