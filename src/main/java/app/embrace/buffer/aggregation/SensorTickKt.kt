package app.embrace.buffer.aggregation

import app.buffer.model.TtsMarker
import com.obrorix.embracebuffer.SensorId

/**
 * Max tick as per the provided TtsMarker.
 */
public fun TtsMarker.maxTick(): SensorTick = listOf(
    SensorTick(SensorId.Ppg, ppg.startTick),
    SensorTick(SensorId.Imu, imu.startTick),
    SensorTick(SensorId.Eda, eda.startTick),
    SensorTick(SensorId.Temp, temp.startTick),
).maxBy { it.ticks }

/**
 * Min tick as per the provided TtsMarker.
 */
public fun TtsMarker.minTick(): SensorTick = listOf(
    SensorTick(SensorId.Ppg, ppg.lastTick),
    SensorTick(SensorId.Imu, imu.lastTick),
    SensorTick(SensorId.Eda, eda.lastTick),
    SensorTick(SensorId.Temp, temp.lastTick),
).minBy { it.ticks }

/**
 * Max tick rounded up to the next multiple of 32768 ticks.
 */
public fun TtsMarker.maxAlignedTick(): SensorTick = maxTick().let {
    val divisor = 1024uL * 32uL
    // This rounds up, so 40000 becomes 65536 and exact multiples stay unchanged.
    val aligned = (it.ticks + divisor - 1u) / divisor * divisor
    return@let SensorTick(it.sensor, aligned)
}

/**
 * Returns the ticks from the max aligned tick up to the min tick, or 0 when there are none.
 */
public fun TtsMarker.spanTicks(): ULong {
    val begin = minTick().ticks
    val end = maxAlignedTick().ticks

    // Unsigned subtraction would wrap around, so a min tick at or below the aligned max tick gives
    // 0.
    return if (begin > end) (begin - end) else 0u
}

/**
 * Returns the span in units of 32768 ticks.
 */
public fun TtsMarker.spanUnits(): ULong {
    val divisor = 1024uL * 32uL
    // The division truncates, so 70000 ticks give 2 units.
    return spanTicks() / divisor
}
