/*
 * Holds a BVP series: start time, sampling frequency and the sample values.
 */
package app.session

data class BvpData(
        val timestampStart: Long,
        val samplingFrequency: Float,
        val values: List<Float>
)
