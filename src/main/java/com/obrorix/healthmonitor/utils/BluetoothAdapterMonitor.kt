/*
 * Exposes the Bluetooth adapter state as observable LiveData of Int.
 */
package com.obrorix.healthmonitor.utils

import androidx.lifecycle.LiveData

interface BluetoothAdapterMonitor {
    val bluetoothStatus: LiveData<Int>
}
