/*
 * Decodes one system packet from raw bytes into a packet count and a SystemSample holding clock
 * ticks, battery, memory, charger-voltage and LED-voltage readings. parse returns null for input
 * it rejects instead of throwing, and the class defines value equality over its two fields.
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

@Suppress("unused")
public class EmbraceSystemPacket(
    public val packetCount: UByte,
    public val sample: SystemSample,
) : Packet {
    public companion object {
        /**
         * Returns null when the array is shorter than 25 bytes or its first byte is not the System
         * content id. The length is checked first so that index 0 exists.
         */
        public fun parse(bytes: ByteArray): EmbraceSystemPacket? {
            // The last field read, ledVoltage, ends at byte 24, so 25 bytes is the minimum. Any
            // bytes after it are ignored.
            if (bytes.size < 25) {
                return null
            }

            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) != BufferRawContentId.System) {
                return null
            }

            // Layout: id at 0, count at 1, ticks at 4–11, battery at 12–15, memory at 16–20,
            // charger voltage at 21–22, LED voltage at 23–24. Bytes 2 and 3 are not read.
            val packetCount = bytes[1].toUByte()
            val sample =
                SystemSample(
                    ticks = bytes.readLong(4),
                    battery =
                        BatterySample(
                            voltage = bytes.readUShort(12),
                            level = bytes[14].toUByte(),
                            chargingState =
                                ChargingState2.fromRaw(bytes[15].toUByte().toInt()),
                        ),
                    memory =
                        MemorySample(
                            freeMemory = bytes.readInt(16),
                            level = bytes[20].toUByte(),
                        ),
                    chargerVoltage = bytes.readUShort(21),
                    ledVoltage = bytes.readUShort(23),
                )
            return EmbraceSystemPacket(
                packetCount = packetCount,
                sample = sample,
            )
        }
    }

    /**
     * Two packets are equal when their counts match and their samples are equal under
     * SystemSample's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbraceSystemPacket) return false

        if (packetCount != other.packetCount) return false
        if (sample != other.sample) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packetCount.hashCode()
        result = 31 * result + sample.hashCode()
        return result
    }

    override fun toString(): String = "EmbraceSystemPacket(packetCount=$packetCount, sample=$sample)"
}
