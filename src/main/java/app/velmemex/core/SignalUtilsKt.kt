/*
 * Converts millisecond timestamps to seconds and packs axis readings into one flat array.
 */
package app.velmemex.core

import kotlin.math.round

/**
 * Halves round to even, so 1500 and 2500 both give 2.
 */
internal fun Long.toSeconds(): Long = round(this / 1000.0).toLong()

/**
 * Interleaves x, y and z for each reading, so n readings give 3n shorts.
 */
internal fun Array<Axes>.flattenAxes(): ShortArray {
    val buffer = ShortArray(this.size * 3)
    var i = 0

    this.forEach { axes ->
        buffer[i] = axes.x
        buffer[i + 1] = axes.y
        buffer[i + 2] = axes.z

        i += 3
    }

    return buffer
}
