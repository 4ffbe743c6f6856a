package com.obrorix.embracebuffer.aggregation

import com.obrorix.embracebuffer.EmbraceBuffer

interface EmbraceAppendableBuffer : EmbraceBuffer {

    /**
     * The last sequence id of the buffer.
     */
    val lastSequenceId : UInt

    /**
     * Illegal state errors of an appendable buffer.
     */
    class AppendStateException : IllegalStateException()
    /**
     * Both are IllegalStateException subclasses; separate types let a catch tell the two failures
     * apart.
     */
    class SecondaryStateException : IllegalStateException()

    /**
     * Appends the given buffer and returns the resulting buffer.
     */
    fun append(prevBuffer : EmbraceBuffer) : EmbraceAppendableBuffer
}
