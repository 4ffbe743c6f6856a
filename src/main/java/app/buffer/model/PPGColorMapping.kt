/*
 * Groups one green, one red and one IR tag into a single mapping.
 */
package app.buffer.model

import com.obrorix.embracebuffer.GreenTag
import com.obrorix.embracebuffer.IRTag
import com.obrorix.embracebuffer.RedTag

data class PPGColorMapping(
    val green: GreenTag,
    val red: RedTag,
    val ir: IRTag,
)
