/*
 * One system reading at a tick: battery, memory, and raw charger and LED voltages.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class SystemSample(
    val ticks: ULong,
    val battery: BatterySample,
    val memory: MemorySample,
    val chargerVoltage: UShort,
    val ledVoltage: UShort
) : Sample
