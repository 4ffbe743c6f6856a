package app.buffer.model

import kotlin.math.abs

/**
 * Represents a measurement range for one of the sensors.
 *
 * @property min Min value that this sensor can measure.
 * @property max Max value that this sensor can measure.
 * @property resolution Minimum step that can be measured.
 * @property offset Offset of the measured value.
 * @property unit Physical unit of measure.
 */
internal data class MeasurementRange(val min: Int, val max: Int, val resolution: Int, val offset: Int, val unit: String) {
    /**
     * Symmetric ranges print as ±max, e.g. -8..8 "g" gives "±8g". The equal bounds 5..5 also print
     * "±5".
     */
    override fun toString() =
        if (abs(min) == max) "\u00b1$max${unit}"
        else "$min${unit}/$max${unit}"
}
