package app.upload

import app.velmemex.core.BvpValues
import app.session.BvpData

/**
 * Summarizes a series of bvp values to produce a BvpData.
 */
fun summarizeBlocks(values: List<BvpValues>, bvpSampleRate: Double): BvpData {
    // Empty blocks are dropped so the start timestamp comes from the first block that has samples.
    val blocks = values.filter { it.values.isNotEmpty() }
    return when {
        // With no samples, the rate and the timestamp are both zero.
        blocks.isEmpty() -> BvpData(
            timestampStart = 0L,
            samplingFrequency = 0.0f,
            values = emptyList()
        )
        else -> {
            BvpData(
                timestampStart = blocks.first().startTimestamp,
                samplingFrequency = bvpSampleRate.toFloat(),
                values = blocks.flatMap { it.values }
            )
        }
    }
}

fun List<BvpValues>.summarize(bvpSampleRate: Double): BvpData {
    return summarizeBlocks(this, bvpSampleRate)
}
