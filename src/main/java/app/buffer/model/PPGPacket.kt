package app.buffer.model

import com.obrorix.deltacompression.DeltaCompression
import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.EmbraceCompressionType
import com.obrorix.embracebuffer.Packet
import java.util.Arrays

class PPGPacket(
    val packetCount: UByte,
    val bytes: ByteArray,
) : Packet {

    /** Alias to read the sensor packet payload without header */
    val payload: ByteArray
        get() = bytes.sliceArray(4 until bytes.size)

    /** Number of samples of the packet (24 bits each). */
    var sampleCount: Int = 0
        private set

    /** Last encoded samples of the packet. */
    var previousValues: IntArray = IntArray(1)
        private set

    /**
     * Equatable implementation
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as PPGPacket

        if (packetCount != other.packetCount) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packetCount.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "EmbracePPGPacket(packetCount=$packetCount, bytes=${Arrays.toString(
            bytes
        )})"
    }

    companion object {
        /**
         * Parse a Embrace PPG packet.
         * @param bytes Raw data
         * @return Parsed packet or null if invalid
         */
        fun parse(bytes: ByteArray): PPGPacket? {
            /* Check minimum packet size */
            if (bytes.count() < 4) {
                return null
            }

            /* Check packet id */
            val id = BufferRawContentId.fromRawValue(bytes[0].toUByte()) ?: return null
            if (!id.isPpg) {
                return null
            }

            return PPGPacket(bytes[1].toUByte(), bytes)
        }

        /**
         * Parse a Embrace Delta PPG packet.
         * @param bytes Raw data
         * @param compression The deltacompression option used, one of the EmbraceSensorConfiguration modes.
         * @return Parsed packet or null if invalid
         */
        fun parseDelta(
            bytes: ByteArray,
            compression: EmbraceCompressionType,
            slot: UByte,
            previousValues: IntArray,
        ): PPGPacket? {
            /* Fallback if compression is off */
            if (compression != EmbraceCompressionType.Delta) {
                return parse(bytes)?.apply { sampleCount = payload.size / 3 }
            }

            /* Check minimum packet size */
            if (bytes.count() < 4) {
                return null
            }

            /* Check packet id */
            val contentId = BufferRawContentId.fromRawValue(bytes[0].toUByte()) ?: return null

            /* Parse bitDepth from sensor configuration tag*/

            val tagCurrent = tagCurrents[slot] ?: return null
            val bitDepth = tagCurrent.toInt()

            val sampleCount = bytes.readUShort(2).toInt()

            val rawBytes = bytes.sliceArray(4..bytes.lastIndex)

            /* Use a zero-filled array when no previous values are given */
            val array = if (previousValues.isEmpty()) {
                IntArray(bitDepth) { 0 }
            } else {
                previousValues
            }

            val decoded = DeltaCompression.decompressionPpgBitPacket(
                rawBytes,
                sampleCount,
                array,
                tagCurrent.toByte()
            )

            /* Store encoded packet. It will be used later by the parser. */
            /* Packet header (content id and count), packet length and the decoded data */
            val data = byteArrayOf(
                contentId.rawValue,
                bytes[1],
                *decoded.size.toUShort().toLittleEndianBytes(),
                *decoded,
            )
            val packet = parse(data) ?: return null

            val decodedIterator = DeltaCompression.decodeLastSamples(bitDepth, packet.bytes)

            packet.previousValues = decodedIterator ?: IntArray(bitDepth) { 0 }
            /* The decoded bytes contain 24 bits per sample and the bitDepth gives the total channels (one channel's sample takes 24bits)*/
            val sampleBytes = (decoded.count() / 3)
            packet.sampleCount = sampleBytes / bitDepth
            return packet
        }
    }
}
