/*
 * Lookup table from the id bytes of green, red and IR tags to small unsigned current values, each
 * an even number from 2 to 18, meant for reading by id rather than by color.
 */
package app.buffer.model

import com.obrorix.embracebuffer.GreenTag
import com.obrorix.embracebuffer.IRTag
import com.obrorix.embracebuffer.RedTag

/**
 * Built with mapOf, so a repeated id keeps only its last value and the map then holds fewer
 * entries than listed pairs; iteration follows listing order, which mixes colors, and an id not
 * listed returns null.
 */
val tagCurrents: Map<UByte, UByte> = mapOf(
    GreenTag.light1.id to 2u,
    GreenTag.light2.id to 2u,
    GreenTag.mild1.id to 4u,
    GreenTag.mild2.id to 4u,
    GreenTag.mild3.id to 4u,
    GreenTag.intern.id to 8u,
    RedTag.light1.id to 2u,
    RedTag.light2.id to 2u,
    RedTag.mild1.id to 4u,
    RedTag.mild2.id to 4u,
    RedTag.mild3.id to 4u,
    RedTag.strong1.id to 6u,
    RedTag.strong2.id to 6u,
    RedTag.heavy1.id to 8u,
    RedTag.heavy2.id to 8u,
    RedTag.heavy3.id to 10u,
    RedTag.intern.id to 8u,
    IRTag.light1.id to 2u,
    IRTag.mild1.id to 4u,
    GreenTag.ramp1.id to 18u,
    GreenTag.ramp2.id to 16u,
    GreenTag.strong1.id to 6u,
    GreenTag.strong2.id to 6u,
    RedTag.strong3.id to 6u,
    RedTag.strong4.id to 6u,
    RedTag.heavy4.id to 8u,
    IRTag.strong1.id to 6u,
    IRTag.strong2.id to 6u,
    IRTag.strong3.id to 6u,
    IRTag.heavy1.id to 8u,
    GreenTag.light3.id to 2u,
    GreenTag.mild4.id to 4u,
    GreenTag.strong3.id to 6u,
    GreenTag.strong4.id to 6u,
    GreenTag.ramp3.id to 12u,
    GreenTag.ramp4.id to 16u,
    RedTag.light3.id to 2u,
    RedTag.mild5.id to 4u,
    RedTag.mild6.id to 4u,
    RedTag.strong6.id to 6u,
    RedTag.heavy5.id to 8u,
    RedTag.heavy6.id to 8u,
    RedTag.heavy7.id to 10u,
    IRTag.mild3.id to 4u,
    IRTag.strong4.id to 6u,
    IRTag.heavy2.id to 8u,
    RedTag.heavy8.id to 10u,
    IRTag.heavy3.id to 8u,
)
