/*
 * Sample of three signed 16-bit axis readings x, y and z.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class IMUSample(
    val x: Short,
    val y: Short,
    val z: Short,
) : Sample
