/*
 * Dispatches incoming packets by their first byte to the handler registered for that id. register
 * pairs a builder, which turns raw bytes into a typed packet, with an evaluator that consumes it.
 * onPacket runs that pair on the full bytes, id byte included.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.embracebluetooth.core.RoutablePacket

class EmbracePacketRouter : EmbracePacketReceiver {
    private var commandPacketTypes: HashMap<UByte, (ByteArray) -> Unit> = hashMapOf()
    override fun onPacket(packet: EmbracePacket, characteristic: BluetoothGattCharacteristic) {
        // An empty packet has no id byte; it is dropped like an unknown id.
        if (packet.bytes.isEmpty()) return
        val builderAndEvaluator = this.commandPacketTypes[packet.packetId] ?: return
        builderAndEvaluator(packet.bytes)
    }

    fun <T : RoutablePacket> register(id: UByte, builder: (ByteArray) -> T, evaluator: (T) -> Unit) {
        val packetBuilderEvaluator: (ByteArray) -> Unit = { bytes ->
            val packet = builder(bytes)
            evaluator(packet)
        }
        // Registering the same id again replaces the earlier handler.
        this.commandPacketTypes[id] = packetBuilderEvaluator
    }
}
