/*
 * Wraps an EmbraceBuffer as a RawDataBuffer. The start time in elapsed milliseconds and the
 * sequence id are read from the wrapped buffer on each access.
 */
package app.raldenix.dsp

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer

internal class EmbraceRawDataBuffer(internal val buffer: EmbraceBuffer) : RawDataBuffer {
    override val startTimestamp: ULong
        get() = buffer.startTimeMarker.elapsedMillis

    override val sequenceId: UInt
        get() = buffer.sequenceId

    override fun toString(): String {
        return buffer.toString()
    }
}
