/*
 * Decodes a temperature packet: a four-byte header (id, count, payload length at 2) followed by
 * four-byte records. Each record holds a body reading and, when the caller asks for it, a device
 * reading. The declared length must match the real payload exactly, or parse returns null.
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

public class EmbraceTemperaturePacket(
    public val bodyValues: Array<TemperatureSample>,
    public val deviceValues: Array<TemperatureSample>,
    public val packetCount: UByte,
    public val samplesCount: Int,
) : Packet {
    public companion object {
        public fun parse(
            bytes: ByteArray,
            hasDeviceValues: Boolean,
        ): EmbraceTemperaturePacket? {
            if (bytes.size < 4) {
                return null
            }

            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) != BufferRawContentId.Temp) {
                return null
            }

            val packetCount = bytes[1].toUByte()
            // For example, a 12-byte array must declare 8 here, giving samplesCount 2 and records
            // at offsets 4 and 8. A 4-byte array declaring 0 gives empty arrays.
            val bytesSize = bytes.readUShort(2).toInt()
            if (bytesSize != (bytes.size - 4)) {
                return null
            }

            val samplesCount = bytesSize / 4

            val bodyValues = mutableListOf<TemperatureSample>()
            val deviceValues = mutableListOf<TemperatureSample>()
            for (i in 4..<(bytes.size) step 4) {
                bodyValues += TemperatureSample(bytes.readUShort(i))

                // Without device values, the last two bytes of each record are skipped and
                // deviceValues stays empty, while samplesCount is unchanged.
                if (hasDeviceValues) {
                    deviceValues += TemperatureSample(bytes.readUShort(i + 2))
                }
            }

            return EmbraceTemperaturePacket(
                bodyValues = bodyValues.toTypedArray(),
                deviceValues = deviceValues.toTypedArray(),
                packetCount = packetCount,
                samplesCount = samplesCount,
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbraceTemperaturePacket) return false

        // Arrays are compared by contents because == on arrays compares references; hashCode uses
        // the matching content hashes.
        if (!bodyValues.contentEquals(other.bodyValues)) return false
        if (!deviceValues.contentEquals(other.deviceValues)) return false
        if (packetCount != other.packetCount) return false
        if (samplesCount != other.samplesCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bodyValues.contentHashCode()
        result = 31 * result + deviceValues.contentHashCode()
        result = 31 * result + packetCount.hashCode()
        result = 31 * result + samplesCount
        return result
    }

    override fun toString(): String =
        "EmbraceTemperaturePacket(bodyValues=${bodyValues.contentToString()}, " +
            "deviceValues=${deviceValues.contentToString()}, packetCount=$packetCount, samplesCount=$samplesCount)"
}
