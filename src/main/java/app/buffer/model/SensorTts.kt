/*
 * Parses exactly 17 bytes: a sensor id byte, then start and last ticks read at offsets 1 and 9; a
 * wrong size or unknown id gives null.
 */
package app.buffer.model

import com.obrorix.embracebuffer.SensorId

data class SensorTts(
    val sensorId: SensorId,
    val startTick: ULong,
    val lastTick: ULong
) {
    companion object {
        fun fromBytes(bytes: ByteArray): SensorTts? {
            if (bytes.size != 17) return null
            val sensorId = SensorId.fromRawValue(bytes[0]) ?: return null
            return SensorTts(sensorId, bytes.readLong(1), bytes.readLong(9))
        }
    }
}
