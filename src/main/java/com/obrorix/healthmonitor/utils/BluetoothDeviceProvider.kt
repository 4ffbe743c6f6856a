/*
 * Declares a nullable BluetoothDevice lookup by MAC address string.
 */
package com.obrorix.healthmonitor.utils

import android.bluetooth.BluetoothDevice

interface BluetoothDeviceProvider {
    fun getRemoteDevice(macAddress: String): BluetoothDevice?
}
