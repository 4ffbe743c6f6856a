/*
 * Decodes a tag packet, which carries only a packet count and a tick value, from exactly 12 raw
 * bytes.
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

public class EmbraceTagPacket(
    public val packetCount: UByte,
    public val sample: TagSample,
) : Packet {
    public companion object {
        public fun parse(bytes: ByteArray): EmbraceTagPacket? {
            // Unlike the system packet, extra bytes are also rejected. The layout is id at 0,
            // count at 1 and ticks at 4–11, with bytes 2 and 3 not read, so 12 is the only
            // accepted length.
            if (bytes.size != 12) {
                return null
            }

            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) != BufferRawContentId.Tag) {
                return null
            }

            val packetCount = bytes[1].toUByte()
            val ticks = bytes.readLong(4)
            return EmbraceTagPacket(
                packetCount = packetCount,
                sample = TagSample(ticks = ticks),
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbraceTagPacket) return false

        if (packetCount != other.packetCount) return false
        if (sample != other.sample) return false

        return true
    }

    /**
     * The hash combines the same two fields that equals compares, so equal packets hash alike.
     */
    override fun hashCode(): Int {
        var result = packetCount.hashCode()
        result = 31 * result + sample.hashCode()
        return result
    }

    override fun toString(): String = "EmbraceTagPacket(packetCount=$packetCount, sample=$sample)"
}
