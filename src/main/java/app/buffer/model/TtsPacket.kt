/*
 * Parses a TTS packet: a content id byte followed by four 17-byte SensorTts blocks. It returns
 * null if the id differs or any block fails to parse, and bytes past index 68 are ignored.
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.Packet

data class TtsPacket(
    val ttsMarker: TtsMarker,
) : Packet {

    override fun toString(): String {
        return "EmbraceSensorsTTSPacket(ttsMarker=$ttsMarker)"
    }

    companion object {
        fun parse(bytes: ByteArray): TtsPacket? {
            if (bytes.size < 69) {
                return null
            }

            if (BufferRawContentId.fromRawValue(bytes[0].toUByte()) != BufferRawContentId.Tts) {
                return null
            }

            // The blocks come in the order IMU, EDA, PPG, temperature, which differs from the
            // argument order of TtsMarker.
            val accGyro =
                SensorTts.fromBytes(bytes.sliceArray(1 until 18)) ?: return null
            val eda = SensorTts.fromBytes(bytes.sliceArray(18 until 35)) ?: return null
            val ppg = SensorTts.fromBytes(bytes.sliceArray(35 until 52)) ?: return null
            val temperature =
                SensorTts.fromBytes(bytes.sliceArray(52 until 69)) ?: return null

            val marker = TtsMarker(imu = accGyro, ppg = ppg, eda = eda, temp = temperature)

            return TtsPacket(marker)
        }
    }
}
