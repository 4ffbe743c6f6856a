package com.obrorix.healthmonitor.utils

/**
 * Answers synchronously, unlike BluetoothAdapterMonitor, which reports state changes as LiveData.
 */
interface BluetoothStatusProvider {
    val isBluetoothEnabled: Boolean
    val isBluetooth5Supported: Boolean

}
