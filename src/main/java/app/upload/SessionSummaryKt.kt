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
            startTimestampUs = 0L,
            sampleRate = 0.0f,
            samples = emptyList()
        )
        else -> {
            BvpData(
                startTimestampUs = blocks.first().startTimestamp,
                sampleRate = bvpSampleRate.toFloat(),
                samples = blocks.flatMap { it.values }
            )
        }
    }
}

fun List<BvpValues>.summarize(bvpSampleRate: Double): BvpData {
    return summarizeBlocks(this, bvpSampleRate)
}
