/*
 * A tag sample that carries only the tick it was recorded at.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class TagSample(
    val ticks: ULong
) : Sample
