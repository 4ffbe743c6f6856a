/*
 * Wraps one notification payload as a queued task that puts a type byte chosen by the source
 * characteristic's UUID in front of the payload and passes the result, with a second integer
 * argument, to EmpaLinkCWrapper.handlePacket. The type byte and the integer both depend only on
 * the UUID. Payloads from characteristics not listed in dispatchPacket are dropped without any
 * call.
 */
package com.obrorix.empalink.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.empalink.Constants
import com.obrorix.empalink.EmpaLinkCWrapper
import com.obrorix.empalink.utils.EmpaLog

class DataPacketTask(
    private val data: ByteArray,
    private val characteristic: BluetoothGattCharacteristic
) : () -> Unit {

    private fun dispatchPacket() {
        // Payload is shifted by one byte so a packet type byte can be put in front of it.
        val unpacked = ByteArray(1 + data.size)
        // The copy goes to offset 1, so index 0 stays zero until a branch sets it. For example, a
        // 3-byte payload gives a 4-byte array with the data at indices 1 to 3.
        data.copyInto(unpacked, 1)
        val characteristicUUID = characteristic.uuid
        if (characteristicUUID == Constants.BVP_CHARACTERISTIC) {
            unpacked[0] = 0x14.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 0)
        } else if (characteristicUUID == Constants.ACC_CHARACTERISTIC) {
            unpacked[0] = 0x1C.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 2)
        } else if (characteristicUUID == Constants.GSR_CHARACTERISTIC) {
            unpacked[0] = 0x18.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 1)
        } else if (characteristicUUID == Constants.ST_CHARACTERISTIC) {
            unpacked[0] = 0x20.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 3)
        } else if (characteristicUUID == Constants.BATTERY_CHARACTERISTIC) {
            unpacked[0] = 0x2D.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 4)
        } else if (characteristicUUID == Constants.CONTROL_CHARACTERISTIC) {
            // 0xf0 is above Byte's range, so toByte wraps it to -16. The handler receives that
            // same bit pattern.
            unpacked[0] = 0xf0.toByte()
            EmpaLinkCWrapper.handlePacket(unpacked, 5)
            EmpaLog.d(E4Device.TAG, "onCharacteristicChanged ••• TAG MARKED")
        }
    }

    /**
     * Being a () -> Unit lets E4Device pass the task straight to its queue.
     */
    override fun invoke() {
        dispatchPacket()
    }
}
