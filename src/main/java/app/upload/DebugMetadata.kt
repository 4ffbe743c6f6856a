/*
 * Turns a session's per-sensor start timestamps and a buffer's tick markers into string fields,
 * then into a map with "debug-" keys. fromSession reads timestamps from the protobuf's raw
 * temperature, ppg, acc and eda sections and start and last ticks from buffer.dataBuffer.tts for
 * temp, ppg, imu and eda. toDebugMap then pairs each field with a fixed key, so the values reach
 * the map as text.
 */
package app.upload

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.format.protobuf.ObrorixFormatProtobuf

/**
 * Fields come in threes per sensor (start timestamp, start tick, stop tick), all already converted
 * to strings by fromSession.
 */
data class DebugMetadata(
    val timestampStartTemperature: String,
    val tickStartTemperature: String,
    val tickStopTemperature: String,
    val timestampStartPpg: String,
    val tickStartPpg: String,
    val tickStopPpg: String,
    val timestampStartAcc: String,
    val tickStartImu: String,
    val tickStopImu: String,
    val timestampStartEda: String,
    val tickStartEda: String,
    val tickStopEda: String,
) {
    /**
     * Gives twelve entries, one per field; mapOf keeps this insertion order when the map is
     * iterated.
     */
    fun toDebugMap(): Map<String, String> {
        return mapOf(
            "debug-timestamp-start-temperature" to timestampStartTemperature,
            "debug-tick-start-temperature" to tickStartTemperature,
            "debug-tick-stop-temperature" to tickStopTemperature,
            "debug-timestamp-start-ppg" to timestampStartPpg,
            "debug-tick-start-ppg" to tickStartPpg,
            "debug-tick-stop-ppg" to tickStopPpg,
            "debug-timestamp-start-acc" to timestampStartAcc,
            "debug-tick-start-imu" to tickStartImu,
            "debug-tick-stop-imu" to tickStopImu,
            "debug-timestamp-start-eda" to timestampStartEda,
            "debug-tick-start-eda" to tickStartEda,
            "debug-tick-stop-eda" to tickStopEda
        )
    }

    companion object {
        fun fromSession(
            protobuf: ObrorixFormatProtobuf.Session,
            buffer: EmbraceBuffer
        ): DebugMetadata {
            // The tick marker is read once and its temp, ppg, imu and eda entries are reused
            // below.
            val marker = buffer.dataBuffer.tts
            // The acc timestamp goes with the imu ticks, and each stop field takes lastTick.
            return DebugMetadata(
                timestampStartTemperature = protobuf.raw.temperature.timestampStart.toString(),
                tickStartTemperature = marker.temp.startTick.toString(),
                tickStopTemperature = marker.temp.lastTick.toString(),
                timestampStartPpg = protobuf.raw.ppg.timestampStart.toString(),
                tickStartPpg = marker.ppg.startTick.toString(),
                tickStopPpg = marker.ppg.lastTick.toString(),
                timestampStartAcc = protobuf.raw.acc.timestampStart.toString(),
                tickStartImu = marker.imu.startTick.toString(),
                tickStopImu = marker.imu.lastTick.toString(),
                timestampStartEda = protobuf.raw.eda.timestampStart.toString(),
                tickStartEda = marker.eda.startTick.toString(),
                tickStopEda = marker.eda.lastTick.toString()
            )
        }
    }
}
