package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

@Suppress("unused")
public class EmbraceSystemPacket(
    public val packetCount: UByte,
    public val sample: EmbraceSystemSample,
) : Packet {
    public companion object {
        public fun parse(bytes: ByteArray): EmbraceSystemPacket? {
            // The last field read, regBitField, ends at byte 24, so 25 bytes is the minimum. Any
            // bytes after it are ignored.
            if (bytes.size < 25) {
                return null
            }

            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) != BufferRawContentId.System) {
                return null
            }

            // Layout: id at 0, count at 1, ticks at 4–11, battery at 12–15, memory at 16–20,
            // voltage at 21–22, bit field at 23–24. Bytes 2 and 3 are not read.
            val packetCount = bytes[1].toUByte()
            val sample =
                EmbraceSystemSample(
                    ticks = bytes.readLong(offset = 4u),
                    batterySample =
                        EmbraceBatterySample(
                            level = bytes.readUShort(offset = 12u),
                            quality = bytes[14].toUByte(),
                            chargingState =
                                EmbraceChargingState.getValue(rawValue = bytes[15]),
                        ),
                    memorySample =
                        EmbraceMemorySample(
                            ram = bytes.readInt(offset = 16u),
                            internalStorage = bytes[20].toUByte(),
                        ),
                    batteryVoltage = bytes.readUShort(offset = 21u),
                    regBitField = bytes.readUShort(offset = 23u),
                )
            return EmbraceSystemPacket(
                packetCount = packetCount,
                sample = sample,
            )
        }
    }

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
