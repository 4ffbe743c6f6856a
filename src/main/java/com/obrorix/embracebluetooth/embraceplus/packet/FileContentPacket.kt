/*
 * Wraps one chunk of downloaded file content. Byte 0 is the packet id, byte 1 a counter and the
 * rest the payload. Every field is read from bytes each time it is accessed.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket

/**
 * Packet carrying a chunk of downloaded file content.
 */
data class FileContentPacket(
    override val bytes: ByteArray,
) : Packet,
    RoutablePacket {
    companion object : PacketBuilder<FileContentPacket> {
        const val packetId: Byte = 0x09.toByte()
        override val builder: (ByteArray) -> FileContentPacket = { FileContentPacket(it) }
    }

    override val packetId: UByte
        get() = bytes[0].toUByte()
    val counter: UByte
        get() = bytes[1].toUByte()

    /**
     * Each access returns a new copy of the bytes from index 2 on. An array of two bytes or fewer
     * gives an empty array.
     */
    val content: ByteArray
        get() = bytes.sliceArray(2 until bytes.size)
}
