/*
 * Treats the input array as evenly spread between the start and last ticks of the SensorTts and
 * rebuilds it at the requested rate. Each output time is mapped to a fractional 1-based input
 * position, and the two neighbouring inputs are linearly blended, or one input is copied when the
 * position is whole or clamped. Example: 4 samples over 32768 ticks at 3 Hz gives delta about
 * 10923, dataDelta 8192, and a first output one third of the way from this[0] to this[1].
 */
package app.buffer.model

import com.obrorix.embracebuffer.ImuFrequency

/**
 * Resamples the samples onto an evenly spaced grid derived from [imuFrequency],
 * interpolating linearly between neighbouring samples.
 */
fun Array<IMUSample>.resample(imuFrequency: ImuFrequency, tts: SensorTts): Array<IMUSample> {

    // Output spacing in ticks, for example 1024 at 32 Hz.
    val delta: Double = (Short.MAX_VALUE.toDouble() + 1) / imuFrequency.hertz
    val start = tts.startTick.toDouble()
    val end = tts.lastTick.toDouble()
    val items = this.size.toDouble()
    // Input k (1-based) is taken to sit at start + k * dataDelta.
    val dataDelta = (end - start) / items

    // Output count is rounded to the nearest whole number, with halves going to the even
    // neighbour.
    val t_size = Math.rint((end - start) / delta).toInt()

    val sampledData =
        Array(t_size) { IMUSample(0, 0, 0) }

    for (i in 0 until t_size) {
        val tData = (i + 1) * delta + start

        val t = (i + 1) * delta / dataDelta
        // Positions below 1 clamp to 1 and copy this[0].
        val j0 = Math.max(Math.floor(t), 1.0)
        val j1 = Math.min(Math.ceil(t), items)

        val ySegmentBegin = j0 * dataDelta + start
        val ySegmentEnd = j1 * dataDelta + start

        if (j0 == j1) {
            sampledData[i] = this[j0.toInt() - 1]
        } else {
            val ax = this[j0.toInt() - 1].x
            val ay = this[j0.toInt() - 1].y
            val az = this[j0.toInt() - 1].z
            val bx = this[j1.toInt() - 1].x
            val by = this[j1.toInt() - 1].y
            val bz = this[j1.toInt() - 1].z

            // Blends by elapsed fraction; toInt truncates toward zero before narrowing to Short.
            val resX =
                ax + (tData - ySegmentBegin) * (bx - ax) / (ySegmentEnd - ySegmentBegin)
            val resY =
                ay + (tData - ySegmentBegin) * (by - ay) / (ySegmentEnd - ySegmentBegin)
            val resZ =
                az + (tData - ySegmentBegin) * (bz - az) / (ySegmentEnd - ySegmentBegin)
            sampledData[i] =
                IMUSample(
                    x = resX.toInt().toShort(),
                    y = resY.toInt().toShort(),
                    z = resZ.toInt().toShort(),
                )
        }
    }

    return sampledData
}
