/*
 * Parses an EDA packet: content id byte, packet counter byte, 16-bit payload length, then 4-byte
 * samples of two 16-bit values each. A short array, another id, or a length not matching the
 * remainder or not divisible by 4 gives null.
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

internal data class EdaPacket(
    val samples: Array<EdaSample>,
    val packetCount: UByte,
    val samplesCount: Int
) : Packet {
    companion object {
        fun fromBytes(bytes: ByteArray): EdaPacket? {
            if (bytes.size < 4) return null
            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) !== BufferRawContentId.Eda) return null
            val packetCount = bytes[1].toUByte()
            val payloadSize = bytes.readUShort(2).toInt()
            if (payloadSize != bytes.size - 4 || payloadSize % 4 != 0) return null
            // Equals samples.size.
            val samplesCount = payloadSize / 2 / 2
            val samples = (4 until bytes.size step 4).map { idx ->
                EdaSample(bytes.readUShort(idx), bytes.readUShort(idx + 2))
            }.toTypedArray()
            return EdaPacket(samples, packetCount, samplesCount)
        }
    }
}
