/*
 * Callback interface for GATT events on a peripheral: notification-state changes, received values,
 * write completions and service discovery, with statuses passed as Ints.
 */
package com.obrorix.embracebluetooth.core

import android.bluetooth.BluetoothGattCharacteristic

interface PeripheralDelegate {
    fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, status: Int)
    fun didUpdateValue(characteristic: BluetoothGattCharacteristic, updatedValue: ByteArray)
    fun didWriteValue(characteristic: BluetoothGattCharacteristic, status: Int)
    fun didDiscoverServices(peripheral: BluetoothPeripheral)
}
