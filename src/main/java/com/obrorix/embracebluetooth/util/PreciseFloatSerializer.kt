/*
 * Turns a Float into a string with twenty decimal places, and parses that string back into a
 * Float.
 */
package com.obrorix.embracebluetooth.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Locale

object PreciseFloatSerializer : KSerializer<Float> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("PreciseFloat", PrimitiveKind.STRING)


    override fun deserialize(decoder: Decoder): Float {
        // Kotlin's toFloat throws NumberFormatException if the string is not a number.
        return decoder.decodeString().toFloat()
    }

    override fun serialize(encoder: Encoder, value: Float) {
        val formatedString = value.run {
            // Locale.ENGLISH keeps the dot as the decimal separator, so toFloat can read it back;
            // 1.5f becomes 1.50000000000000000000.
            String.format(Locale.ENGLISH, "%.20f", this)
        }
        encoder.encodeString(formatedString)
    }
}
