/*
 * Represents a device reply whose type byte is 0xFF; the private constructor means instances are
 * made only through the companion builder.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket

data class InvalidCommandPacket private constructor(override val bytes: ByteArray) : Packet, RoutablePacket {
    companion object : PacketBuilder<InvalidCommandPacket> {
        const val packetId: Byte = 0xFF.toByte()
        override val builder: (ByteArray) -> InvalidCommandPacket = { InvalidCommandPacket(it) }
    }

    /**
     * A packet shorter than 3 bytes yields sequence 0 instead of throwing.
     */
    val sequence: UByte = if (bytes.size >= 3) bytes[2].toUByte() else 0u

    override val packetId: UByte get() = bytes[0].toUByte()
}
