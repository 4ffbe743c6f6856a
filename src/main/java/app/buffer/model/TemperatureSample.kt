/*
 * Converts a raw ADC count to Celsius: SFF hardware uses a quadratic fit, any other variant 1/128
 * degree per count, so 3200 counts gives 25.0.
 */
package app.buffer.model

import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.embracebuffer.Sample

data class TemperatureSample(
    val adcCounts: UShort
) : Sample {
    fun toCelsius(variant: HardwareVariant): Double {
        if (variant == HardwareVariant.SFF) {
            val counts = adcCounts.toDouble()
            return -2.634573e-9 * counts * counts - 0.003254698 * counts + 204.6398
        }
        return 0.0078125 * adcCounts.toDouble()
    }
}
