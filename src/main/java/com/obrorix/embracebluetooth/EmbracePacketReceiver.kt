/*
 * Callback for each incoming EmbracePacket, together with the GATT characteristic it arrived on.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGattCharacteristic

interface EmbracePacketReceiver {
    fun onPacket(packet: EmbracePacket, characteristic: BluetoothGattCharacteristic)
}
