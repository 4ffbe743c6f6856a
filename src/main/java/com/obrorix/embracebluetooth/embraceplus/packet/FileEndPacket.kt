/*
 * Wraps the packet that marks the end of a file. It reads the packet id from byte 0 and a counter
 * from byte 1 on each access and parses no payload.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket

/**
 * Packet that flags the end of a file.
 */
data class FileEndPacket(
    override val bytes: ByteArray,
) : Packet, RoutablePacket {
    companion object : PacketBuilder<FileEndPacket> {
        /**
         * This is the signed Byte form of the id, while the instance packetId gives back byte 0 as
         * a UByte.
         */
        const val packetId: Byte = 0x0A.toByte()
        override val builder: (ByteArray) -> FileEndPacket = { FileEndPacket(it) }
    }

    override val packetId: UByte
        get() = bytes[0].toUByte()
    val counter: UByte
        get() = bytes[1].toUByte()
}
