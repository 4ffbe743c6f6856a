package app.buffer.model

/**
 * Counts for the IMU, PPG, EDA and temperature sensors.
 */
data class SensorCounts(val imu: Int, val ppg: Int, val eda: Int, val temp: Int)
