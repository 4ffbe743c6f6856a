/*
 * Groups the tick records of the IMU, PPG, EDA and temperature sensors.
 */
package app.buffer.model

public data class TtsMarker(
    val imu: SensorTts,
    val ppg: SensorTts,
    val eda: SensorTts,
    val temp: SensorTts
)
