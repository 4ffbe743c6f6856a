/*
 * Sample pairing a voltage and level with a decoded charging state.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class BatterySample(
    val voltage: UShort,
    val level: UByte,
    val chargingState: ChargingState2,
) : Sample
