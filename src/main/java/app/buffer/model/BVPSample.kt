/*
 * Sample holding one mutable unsigned 64-bit value named t.
 */
package app.buffer.model

import com.obrorix.embracebuffer.Sample

data class BVPSample(var t: ULong) : Sample
