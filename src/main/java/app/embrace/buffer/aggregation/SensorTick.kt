package app.embrace.buffer.aggregation

import com.obrorix.embracebuffer.SensorId

/**
 * Class for holding a tick on a given sensor.
 */
public data class SensorTick(
    val sensor: SensorId,
    val ticks: ULong,
)
