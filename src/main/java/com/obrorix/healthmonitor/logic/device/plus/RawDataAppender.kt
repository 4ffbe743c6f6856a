/*
 * Tests whether a buffer can be appended, and merges two buffers into one returned buffer.
 */
package com.obrorix.healthmonitor.logic.device.plus

interface RawDataAppender {

    fun isAppendAvailable(buffer: RawDataBuffer): Boolean

    fun appendBuffers(buffer1: RawDataBuffer, buffer2: RawDataBuffer): RawDataBuffer

}
