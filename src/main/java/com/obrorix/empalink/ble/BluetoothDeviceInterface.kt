/*
 * Defines the contract for one BLE device link. The request methods return whether a request was
 * issued, and their results arrive later through Callback.
 */
package com.obrorix.empalink.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.UUID

interface BluetoothDeviceInterface {
    /**
     * Receives connection changes and operation results; AndroidBluetoothDevice calls some of
     * these on the main thread and others directly from GATT callbacks.
     */
    interface Callback {
        fun onConnect()
        fun onFailedToConnect(status: Int) // GATT status of the connection change
        fun onDisconnect(status: Int) // GATT status of the connection change

        fun onMtuChanged()
        fun onServicesDiscovered()
        fun onReadRssi(rssi: Int)
        fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic)
        /**
         * success is false when the GATT status of the write is not success.
         */
        fun onCharacteristicWrite(success: Boolean, characteristic: BluetoothGattCharacteristic)
        /**
         * data is a copy of the characteristic value at notification time.
         */
        fun onDataReceived(characteristic: BluetoothGattCharacteristic, data: ByteArray)
        fun onDescriptorWrite(descriptor: BluetoothGattDescriptor)
    }
    fun isBluetoothAvailable(): Boolean
    fun connect(bluetoothDevice: BluetoothDevice, callback: Callback)
    fun close()
    fun requestMtu(mtu: Int): Boolean
    fun discoverServices(): Boolean
    fun readCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): Boolean
    fun writeCharacteristic(serviceUUID: UUID, characteristicUUID: UUID, values: ByteArray): Boolean
    fun writeDescriptor(serviceUUID: UUID, characteristicUUID: UUID): Boolean //activate characteristicUUID listener in device
}
