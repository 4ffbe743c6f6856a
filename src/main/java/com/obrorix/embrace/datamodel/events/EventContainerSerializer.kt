/*
 * Decodes an event wrapper from JSON by reading eventTypeId first and then decoding the nested
 * event object with the serializer that id selects. Only a JsonDecoder is accepted, because the
 * raw JSON tree must be inspected before the payload type is known. Type 2 fills userActivity and
 * type 4 fills rest. Any other type, or a missing event key, leaves every payload null.
 */
package com.obrorix.embrace.datamodel.events

import com.obrorix.embrace.datamodel.events.movement.UserActivity
import com.obrorix.embrace.datamodel.events.rest.Rest
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

object EventContainerSerializer : KSerializer<EventContainer> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("EventContainer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): EventContainer {
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by JSON")
        val element = jsonDecoder.decodeJsonElement()
        val jsonObject = element as? JsonObject ?: throw SerializationException("Expected JSON object")
        val eventContainer = EventContainer()
        // Without eventTypeId, the result keeps type 0 and no payload.
        if (jsonObject.containsKey("eventTypeId")) {
            // Payloads are decoded with a separate Json that ignores unknown keys, so extra fields
            // inside event do not fail decoding, whatever the caller's Json settings are.
            val json = Json { ignoreUnknownKeys = true }
            // A non-primitive or non-integer value here throws rather than defaulting to 0.
            eventContainer.eventTypeId = jsonObject["eventTypeId"]!!.jsonPrimitive.int
            if (jsonObject["event"] != null) {
                val event = jsonObject["event"]!!
                if (eventContainer.eventTypeId == 2) {
                    eventContainer.userActivity = json.decodeFromJsonElement(UserActivity.serializer(), event)
                } else if (eventContainer.eventTypeId == 4){
                    eventContainer.rest = json.decodeFromJsonElement(Rest.serializer(), event)
                }
            }
        }
        return eventContainer
    }

    // Only reading is supported; nothing is written.
    override fun serialize(encoder: Encoder, value: EventContainer) {
    }
}
