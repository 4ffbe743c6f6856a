/*
 * Sample pairing an unsigned 32-bit free-memory count with a level byte.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class MemorySample(
    val freeMemory: UInt,
    val level: UByte,
) : Sample
