/*
 * Checks that parsed device buffers join only when their sequence numbers and tick ranges follow
 * on from each other. buffer() builds consecutive one-minute files with EmbFileBytes, each holding
 * one accelerometer sample whose value is its sequence number, so the joined samples show the
 * order of the join. toAppendable() starts a chain, each append adds one buffer, and a duplicate,
 * a gap or a tick mismatch throws.
 */
package com.obrorix.embracebuffer

import app.buffer.model.recordingDurationSeconds
import app.embrace.buffer.aggregation.spanUnits
import app.embrace.buffer.aggregation.toAppendable
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_TICKS
import com.obrorix.embracebuffer.EmbFileBytes.file
import com.obrorix.embracebuffer.EmbFileBytes.packet
import com.obrorix.embracebuffer.EmbFileBytes.tts
import com.obrorix.embracebuffer.aggregation.EmbraceAppendableBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AppendableBufferTest {

    /**
     * 32768 ticks per second, so 1966080 ticks per minute.
     */
    private val minute = 32768L * 60

    /** Buffer [seq] covers minute seq-1..seq of the recording, each sensor starting where the last ended (PPG 5 s early). */
    private fun buffer(seq: Int, tickShift: Long = 0): EmbraceBuffer {
        // For example, seq 2 starts at SYNC_TICKS + 1966080, exactly where seq 1 ends.
        val start = SYNC_TICKS + (seq - 1) * minute
        val acc = packet(0x51, Bytes().u16(seq, seq, seq).build())
        return EmbraceBuffer.parse(file(3, tts(imu = start + tickShift..start + minute, ppg = start - 5 * 32768..start + minute - 5 * 32768) + acc, start, start + minute), seq.toUInt())!!
    }

    @Test
    fun joinsContiguousBuffersAndRejectsDuplicatesAndGaps() {
        val first = buffer(1)
        val joined = first.toAppendable().append(buffer(2)).append(buffer(3))

        assertEquals(3u, joined.sequenceId)
        assertEquals(listOf<Short>(1, 2, 3), joined.dataBuffer.accs.map { it.x })
        assertEquals(SYNC_TICKS.toULong(), joined.dataBuffer.tts.imu.startTick)
        assertEquals((SYNC_TICKS + 3 * minute).toULong(), joined.dataBuffer.tts.imu.lastTick)
        assertEquals(first.dataBuffer.startTimestamp, joined.dataBuffer.startTimestamp, 0.0)
        // Two markers per buffer, one at its start and one at its end, for three buffers.
        assertEquals(6, joined.timeMarkers.size)
        // The latest start is SYNC_TICKS for IMU, EDA and temperature; the earliest end is PPG's,
        // 5 s short of three minutes, so 180 - 5 = 175.
        assertEquals(175uL, joined.dataBuffer.tts.spanUnits()) // from the latest start to the earliest end
        assertEquals(60.0, first.recordingDurationSeconds(), 1e-9)

        // The same sequence twice.
        assertThrows(EmbraceAppendableBuffer.AppendStateException::class.java) { buffer(1).toAppendable().append(buffer(1)) }
        // Sequence 2 is missing.
        assertThrows(EmbraceAppendableBuffer.SecondaryStateException::class.java) { buffer(1).toAppendable().append(buffer(3)) }
        assertThrows(EmbraceAppendableBuffer.SecondaryStateException::class.java) {
            // IMU starting one tick after the previous buffer's end breaks the contiguity even
            // though the sequence is right.
            buffer(1).toAppendable().append(buffer(2, tickShift = 1))
        }
    }
}
