/*
 * Converts ReviewStatusType to and from its integer code rather than its name, and decodes only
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

internal object ReviewStatusTypeSerializer: KSerializer<ReviewStatusType> {
    /**
     * Declares the wire form as a primitive INT, and builds a new descriptor on each access.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ReviewStatusTypeSerializer", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): ReviewStatusType {
        // A decoder that is not a JsonDecoder throws SerializationException before any value is
        // read.
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by JSON")
        // Each constant is compared by code, so -1 gives FalsePositive, while 2 matches none.
        val jsonInt = jsonDecoder.decodeInt()
        // Unknown values fall back to Unconfirmed
        return ReviewStatusType.values().find { it.value == jsonInt } ?: ReviewStatusType.Unconfirmed
    }

    override fun serialize(encoder: Encoder, obj: ReviewStatusType) {
        // Each code is distinct, so FalsePositive is written as -1 and decodes back unchanged.
        encoder.encodeInt(obj.value)
    }
}
