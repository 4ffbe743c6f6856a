/*
 * Checks summarize on a list of BvpValues blocks: empty blocks are skipped, the start comes from
 * the first block that has values, and all values are joined in order.
 */
package app.upload

import app.velmemex.core.BvpValues
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionSummaryTest {
    @Test
    fun emptyBlocksAreSkippedAndTheRestJoinedFromTheFirstFilledBlock() {
        val summary = listOf(
            BvpValues(100, emptyList()),
            BvpValues(200, listOf(1f, 2f)),
            BvpValues(300, listOf(3f)),
        ).summarize(63.9)

        assertEquals(200L, summary.timestampStart)
        // The Double 63.9 comes through as the Float sampling frequency.
        assertEquals(63.9f, summary.samplingFrequency)
        assertEquals(listOf(1f, 2f, 3f), summary.values)
        // When no block has values, the start falls back to 0.
        assertEquals(0L, listOf(BvpValues(100, emptyList())).summarize(64.0).timestampStart)
    }
}
