package app.buffer.model

/**
 * Sensor info contained in a Embrace Buffer.
 */
data class SensorInfo(val tts: TtsMarker, val counts: SensorCounts)
