/*
 * Serializable record holding three EDA level floats written through PreciseFloatSerializer, a
 * Long firstTransDacCode and a Byte startingLevel.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.util.PreciseFloatSerializer
import kotlinx.serialization.Serializable

@Serializable
data class EDACharacterization(
    @Serializable(with = PreciseFloatSerializer::class)
    val highLevel: Float,

    @Serializable(with = PreciseFloatSerializer::class)
    val lowLevel: Float,

    @Serializable(with = PreciseFloatSerializer::class)
    val midLevel: Float,

    val firstTransDacCode: Long,

    val startingLevel: Byte
)
