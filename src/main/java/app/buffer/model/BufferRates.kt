/*
 * Derives sample rates, recording length and a firmware check from an EmbraceBuffer; each rate
 * divides a sample count by its sensor's tick-record duration, with accelerometer and gyro both
 * using the IMU record.
 */
package app.buffer.model

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.FirmwareVersion

public fun EmbraceBuffer.accelerometerRate(): Double {
    val duration = dataBuffer.tts.imu.toSeconds()
    // A zero or negative duration yields 0.0 instead of dividing; 320 samples over 10 seconds
    // gives 32.0.
    return if (duration <= 0) 0.0 else dataBuffer.accs.size / duration
}

public fun EmbraceBuffer.gyroRate(): Double {
    val duration = dataBuffer.tts.imu.toSeconds()
    return if (duration <= 0) 0.0 else dataBuffer.gyros.size / duration
}

public fun EmbraceBuffer.edaRate(): Double {
    val duration = dataBuffer.tts.eda.toSeconds()
    return if (duration <= 0) 0.0 else dataBuffer.edas.size / duration
}

public fun EmbraceBuffer.ppgGreenRate(): Double {
    val duration = dataBuffer.tts.ppg.toSeconds()
    return if (duration <= 0) 0.0 else dataBuffer.ppgsGreenCount / duration
}

public fun EmbraceBuffer.temperatureRate(): Double {
    val duration = dataBuffer.tts.temp.toSeconds()
    return if (duration <= 0) 0.0 else dataBuffer.temperatures.size / duration
}

/**
 * The guard keeps the unsigned subtraction from wrapping when the end marker is not after the
 * start.
 */
public fun EmbraceBuffer.recordingDurationTicks(): ULong =
    if (endTimeMarker.ticks <= startTimeMarker.ticks) 0uL
    else endTimeMarker.ticks - startTimeMarker.ticks

/**
 * Each tick is 30.517578125 microseconds, so 32768 ticks make one second and 65536 ticks give 2.0.
 */
public fun EmbraceBuffer.recordingDurationSeconds(): Double =
    recordingDurationTicks().toDouble() * 30.517578125 / 1000000

public fun EmbraceBuffer.isFirmwareAtLeastV1_1(): Boolean {
    val result = firmwareVersion.compareWith(FirmwareVersion(1u, 1u, 0u))
    return result == FirmwareVersion.VersionComparisonResult.Newer ||
        result == FirmwareVersion.VersionComparisonResult.Same
}
