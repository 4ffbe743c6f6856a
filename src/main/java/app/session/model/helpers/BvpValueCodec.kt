package app.session.model.helpers

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Packs the session rows' blobs: BVP values as little-endian 32-bit floats, IBI timestamps as
 * little-endian 64-bit integers, one after the other with no header.
 */
object BvpValueCodec {
    fun encode(values: List<Float>): ByteArray {
        val buffer = ByteBuffer.allocate(values.size * Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        values.forEach { buffer.putFloat(it) }
        return buffer.array()
    }

    fun decode(bytes: ByteArray): List<Float> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        return List(bytes.size / Float.SIZE_BYTES) { buffer.getFloat() }
    }

    fun encodeTimestamps(timestamps: List<Long>): ByteArray {
        val buffer = ByteBuffer.allocate(timestamps.size * Long.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        timestamps.forEach { buffer.putLong(it) }
        return buffer.array()
    }

    fun decodeTimestamps(bytes: ByteArray): List<Long> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        return List(bytes.size / Long.SIZE_BYTES) { buffer.getLong() }
    }
}
