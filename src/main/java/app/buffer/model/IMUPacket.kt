package app.buffer.model

import app.axes.Axes
import com.obrorix.deltacompression.DeltaCompression
import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.EmbraceCompressionType
import com.obrorix.embracebuffer.Packet

data class IMUPacket(
    val samples: List<IMUSample>,
    val packetCount: UByte,
    val samplesCount: Int,
) : Packet {

    /** IMU Offset of the packet. Used when working with delta packets. */
    var offset: Axes = Axes(0, 0, 0)
        private set

    override fun toString(): String {
        return "EmbraceIMUPacket(samples=$samples, packetCount=$packetCount, samplesCount=$samplesCount)"
    }

    companion object {
        /**
         * Parse a Embrace IMU packet.
         * @param bytes Raw data
         * @return Parsed packet or null if invalid
         */
        fun parse(bytes: ByteArray): IMUPacket? {
            /* Check the minimum packet size */
            if (bytes.count() < 4) {
                return null
            }

            /* Check packet id */
            val id = BufferRawContentId.fromRawValue(bytes[0].toUByte())
            if (id != BufferRawContentId.Acc && id != BufferRawContentId.Gyro) {
                return null
            }

            val packetCount = bytes[1].toUByte()
            val sampleCount = bytes.readUShort(2).toInt()

            /* Check bounds */
            if (sampleCount + 4 != bytes.count()){
                return null
            } else if (sampleCount % 6 != 0) {
                return null
            }

            /* Calculate actual sample count */
            /* Dividing by two as this is a byte count, not a sample count. */
            val count = (sampleCount / 2) / 3

            /* Read packet samples */
            val samples = mutableListOf<IMUSample>()
            for (i in 4 until bytes.count() step 6) {
                samples.add(
                    IMUSample(
                        x = bytes.readShort(i),
                        y = bytes.readShort(i + 2),
                        z = bytes.readShort(i + 4),
                    )
                )
            }

            return IMUPacket(samples, packetCount, count)
        }

        /**
         * Parse a Embrace Delta IMU packet.
         * @param bytes Raw data
         * @param compression The deltacompression option used, one of the EmbraceSensorConfiguration modes.
         * @return Parsed packet or null if invalid
         */
        fun parseDelta(bytes: ByteArray, compression: EmbraceCompressionType, previous: Axes): IMUPacket? {
            /* Fallback if compression is off */
            if (compression != EmbraceCompressionType.Delta) {
                return parse(bytes)
            }

            val sampleCount = bytes.readUShort(2).toInt()
            val rawBytes = bytes.sliceArray(4..bytes.lastIndex)

            val decoded = DeltaCompression.decompressionImuBitPacket(
                rawBytes,
                sampleCount,
                previous.x,
                previous.y,
                previous.z,
            )

            /* Store encoded packet. It will be used later by the parser. */
            val data = byteArrayOf(
                BufferRawContentId.Acc.rawValue,
                bytes[1],
                *decoded.size.toUShort().toLittleEndianBytes(),
                *decoded,
            )
            val packet = parse(data) ?: return null

            /* The last decoded sample becomes the offset */
            val offsetBytes = decoded.takeLast(6).toByteArray()
            packet.offset = Axes(
                x = offsetBytes.readShort(0),
                y = offsetBytes.readShort(2),
                z = offsetBytes.readShort(4),
            )

            return packet
        }
    }
}
