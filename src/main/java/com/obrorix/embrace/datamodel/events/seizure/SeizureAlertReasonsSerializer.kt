/*
 * Converts SeizureAlertReasons to and from its integer code. It writes a plain int with any
 * encoder, but reads only through a JSON decoder.
 */
package com.obrorix.embrace.datamodel.events.seizure

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

object SeizureAlertReasonsSerializer : KSerializer<SeizureAlertReasons> {

  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor(
      "SeizureAlertReasonsSerializer",
      PrimitiveKind.INT
    )

  override fun deserialize(decoder: Decoder): SeizureAlertReasons {
    // Any decoder that is not a JsonDecoder fails here with SerializationException.
    val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by JSON")
    val value = jsonDecoder.decodeInt()
    // An unmatched code, for example 5, becomes UnknownReason instead of failing. Every entry
    // still round-trips because each code is distinct.
    return SeizureAlertReasons.values().firstOrNull { it.value == value } ?: SeizureAlertReasons.UnknownReason
  }

  override fun serialize(encoder: Encoder, value: SeizureAlertReasons) {
    encoder.encodeInt(value.value)
  }
}
