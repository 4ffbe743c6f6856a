/*
 * Serializable pair of EDA calibration coefficients, each written through PreciseFloatSerializer,
 * with a range check.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.util.PreciseFloatSerializer
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
data class EDACalibration(
    @Serializable(with = PreciseFloatSerializer::class)
    val a: Float,

    @Serializable(with = PreciseFloatSerializer::class)
    val b: Float
) {
    /**
     * Passes only when a is finite and -1 <= a < 0, and b is finite with |b| <= 0.5; for example a
     * = -0.2, b = 0.5 passes, while a = 0 fails.
     */
    fun isValid(): Boolean {
        return !a.isInfinite() &&
            !a.isNaN() &&
            !(a >= 0.0f) &&
            !(a < -1.0f) &&
            !b.isInfinite() &&
            !b.isNaN() &&
            !(abs(b) > 0.5)
    }
}
