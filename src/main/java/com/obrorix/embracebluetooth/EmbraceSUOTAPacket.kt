/*
 * Decodes one upgrade status reply into a typed status and registers a builder so routed bytes
 * become this packet. Byte 1 selects the kind, and the value is read little-endian from offset 2.
 */
package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.core.leUInt16
import com.obrorix.embracebluetooth.core.leUInt32

class EmbraceSUOTAPacket(override val bytes: ByteArray) : RoutablePacket {

    override val packetId: UByte = 3u

    sealed class SUOTAStatus {
        data class Ok(val length: UShort) : SUOTAStatus()
        data class Started(val chunkSize: UShort) : SUOTAStatus()
        data class CrcError(val crc: UInt) : SUOTAStatus()
        data class Unmapped(val byte: UByte) : SUOTAStatus()
    }

    /**
     * Code 16 gives Started with a UInt16 chunk size, and code 2 gives Ok. Code 4 gives CrcError
     * with a UInt32, and any other byte becomes Unmapped.
     */
    val status: SUOTAStatus = when (bytes[1].toUByte()) {
        16.toUByte() -> SUOTAStatus.Started(chunkSize = bytes.leUInt16(2))
        2.toUByte() -> SUOTAStatus.Ok(
                length = when {
                    // Replies shorter than 4 bytes carry no length and decode as 0, which the
                    // final acknowledgement in the control requires.
                    bytes.size >= 4 -> bytes.leUInt16(2)
                    else -> 0u
                }
        )
        4.toUByte() -> SUOTAStatus.CrcError(crc = bytes.leUInt32(2))
        else -> SUOTAStatus.Unmapped(byte = bytes[1].toUByte())
    }

    companion object : PacketBuilder<EmbraceSUOTAPacket> {
        override val builder: (ByteArray) -> EmbraceSUOTAPacket = { EmbraceSUOTAPacket(it) }
    }
}
