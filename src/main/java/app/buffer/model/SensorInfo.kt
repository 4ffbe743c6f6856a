package app.buffer.model

/**
 * Sensor info contained in a Embrace Buffer.
 */
internal data class SensorInfo(val tts: TtsMarker, val counts: SensorCounts)
