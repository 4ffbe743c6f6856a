/*
 * Converts ReviewContextType to and from its integer code rather than its name, and decodes only
 * through a JSON decoder.
 */
package com.obrorix.embrace.datamodel.events

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

internal object ReviewContextTypeSerializer: KSerializer<ReviewContextType> {
    /**
     * Declares the wire form as a primitive INT, and builds a new descriptor on each access.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ReviewContextTypeSerializer", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): ReviewContextType {
        // A decoder that is not a JsonDecoder throws SerializationException before any value is
        // read.
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by JSON")
        // The lookup scans every constant, so 104 gives PhysicalActivity, while 5 matches none.
        val jsonInt = jsonDecoder.decodeInt()
        // Unknown values fall back to None
        return ReviewContextType.values().find { it.value == jsonInt } ?: ReviewContextType.None
    }

    override fun serialize(encoder: Encoder, obj: ReviewContextType) {
        // Each code is distinct, so Unknown is written as 1 and decodes back to Unknown.
        encoder.encodeInt(obj.value)
    }
}
