/*
 * Contract for a BLE central bound to one peripheral address: it exposes its delegates, Bluetooth
 * state and a SerialQueue, connects and disconnects, and enables notifications on a
 * characteristic. The companion checks the default adapter for BLE 5 capabilities and returns
 * false below Android 8.0 or when no adapter exists.
 */
package com.obrorix.embracebluetooth.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build

interface BluetoothCentral {
    val peripheralDelegate: PeripheralDelegate
    val centralDelegate: BluetoothCentralDelegate

    val bluetoothState: BluetoothState
    val queue: SerialQueue
    val peripheralAddress: String

    fun connect()
    fun disconnect()

    fun enableNotifications(readCharacteristic: BluetoothGattCharacteristic)

    companion object {
        fun isBLE5Supported(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
                // Any one of these four LE features counts as BLE 5 support, so an adapter with
                // only extended advertising still returns true.
                bluetoothAdapter.isLe2MPhySupported ||
                    bluetoothAdapter.isLeCodedPhySupported ||
                    bluetoothAdapter.isLeExtendedAdvertisingSupported ||
                    bluetoothAdapter.isLePeriodicAdvertisingSupported
            } else {
                false // BLE 5 requires Android 8.0+
            }
        }

        fun isBLE5HighSpeedSupported(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
                bluetoothAdapter.isLe2MPhySupported
            } else {
                false // BLE 5 requires Android 8.0+
            }
        }
    }
}
