/*
 * Wraps a raw file-start message: counter is read from byte 1 on every access, while sequence,
 * size and mtuSize are decoded once in init and cannot be changed from outside.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.core.leUInt32

data class FileStartPacket(override val bytes: ByteArray) : Packet, RoutablePacket {
    val counter: UByte get() { return bytes[1].toUByte() }
    var sequence: UInt = 0u
        private set
    var size : UInt = 0u
        private set
    var mtuSize: UShort = 0u
        private set

    companion object : PacketBuilder<FileStartPacket> {
        const val packetId: Byte = 0x08
        override val builder: (ByteArray) -> FileStartPacket = { FileStartPacket(it) }
    }

    override val packetId: UByte get() = bytes[0].toUByte()
    init {
        // Arrays under 10 bytes leave all three fields at 0; otherwise sequence comes from offset
        // 2, size from offset 6, and mtuSize is fixed at 244.
        if(bytes.size >= 10) {
            sequence = bytes.leUInt32(2)
            size = bytes.leUInt32(6)
            mtuSize = 244u
        }
    }
}
