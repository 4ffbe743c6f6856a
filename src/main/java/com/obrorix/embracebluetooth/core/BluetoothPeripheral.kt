/*
 * Contract for a device: its GATT services and status, service discovery, and characteristic reads
 * and writes.
 */
package com.obrorix.embracebluetooth.core

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

interface BluetoothPeripheral {

    val services: List<BluetoothGattService>?
    val state: PeripheralStatus

    fun discoverServices()
    fun writeValue(value: ByteArray, characteristic: BluetoothGattCharacteristic)
    fun readValue(characteristic: BluetoothGattCharacteristic)
}
