/*
 * Turns the raw bytes of a download reply into a routable packet. Byte 0 is the packet id, byte 1
 * the sequence, and an optional byte 2 is mapped to a DownloadError. The companion acts as the
 * PacketBuilder and hands out from as its builder.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket

/**
 * Response packet received from the firmware for a download command.
 * If the packet has at least 3 bytes, the third one may carry a [DownloadError].
 */
internal data class DownloadResponsePacket internal constructor(
    override val packetId: UByte,
    val sequence: UByte,
    val error: DownloadError?,
    override val bytes: ByteArray,
) : Packet,
    RoutablePacket {
    companion object : PacketBuilder<DownloadResponsePacket> {
        const val packetId: Byte = 0x87.toByte()

        /**
         * The function reference lets callers build packets through the PacketBuilder interface
         * without naming this class.
         */
        override val builder = ::from

        fun from(bytes: ByteArray): DownloadResponsePacket {
            // Needs at least two bytes. For example, [0x87, 5, 0xFD] gives sequence 5 and error
            // BleError, and any bytes after the third are kept only in bytes.
            return DownloadResponsePacket(
                packetId = bytes[0].toUByte(),
                sequence = bytes[1].toUByte(),
                error = if (bytes.size >= 3) DownloadError(bytes[2]) else null,
                bytes = bytes,
            )
        }
    }

    enum class DownloadError(val rawValue: Byte) {
        InvalidParameter(0xFF.toByte()),
        BleError(0xFD.toByte()),
        Generic(0xFC.toByte()),
        ;

        companion object {
            /**
             * Scans the three entries in order. An unknown code returns null, so error is null
             * both when byte 2 is absent and when it is unrecognised.
             */
            operator fun invoke(byte: Byte): DownloadError? {
                return values().firstOrNull { it.rawValue == byte }
            }
        }
    }
}
