package com.obrorix.embracebluetooth.model

import android.bluetooth.le.ScanResult

/**
 * Common view of a scanned device; advertisementData keeps the full ScanResult for further
 * parsing.
 */
interface BluetoothAdvertisingDevice {
    /**
     * The RSSI as it was indicated from the advertising data
     */
    val RSSI: Int

    /**
     * The address of the device as it is represented by the operating system
     */
    val address: String

    /**
     * The advertising data of the device as provided by the operating system
     */
    val advertisementData: ScanResult
}
