/*
 * Decodes EventTrigger, and only from a JSON object. The "type" string picks the trigger source,
 * and then the "event" object, if present, is decoded with the matching generated serializer. A
 * missing "type", or any value other than "device" or "algo", leaves the source manual with no
 * payload. Encoding writes nothing.
 */
package com.obrorix.embrace.datamodel.events.trigger

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

object EventTriggerSerializer: KSerializer<EventTrigger> {
    /**
     * Declared as a string primitive, although deserialize reads a whole JSON object.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("EventTriggerType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): EventTrigger {
        // Reading the raw element needs a JsonDecoder, so any other format fails here.
        val jsonInput = decoder as? JsonDecoder ?: throw SerializationException("This class can be loaded only by JSON")
        when (val jElement = jsonInput.decodeJsonElement()) {
            is JsonObject -> {
                var triggerType = EventTriggerType.manual

                var trigger: TriggerInterface? = null
                if (jElement.containsKey("type")) {
                    // For example, {"type":"algo","event":{...}} yields algo with an AlgoTrigger,
                    // while {"type":"x","event":{...}} stays manual and drops the event.
                    when (jElement.getValue("type").jsonPrimitive.content) {
                        "device" -> triggerType = EventTriggerType.device
                        "algo" -> triggerType = EventTriggerType.algo
                    }
                    jElement["event"]?.let {
                        val json = Json { encodeDefaults = true }
                        when (triggerType) {
                            EventTriggerType.algo -> trigger = json.decodeFromJsonElement(AlgoTrigger.serializer(), it)
                            EventTriggerType.device -> trigger = json.decodeFromJsonElement(DeviceTrigger.serializer(), it)
                            EventTriggerType.manual -> { }
                        }
                    }
                }
                return EventTrigger(triggerType, trigger)
            }
            else -> { }
        }
        // Arrays and primitives fall through the when and end here.
        throw SerializationException("Expected JSON object")
    }

    // Serialization is not supported; nothing is written.
    override fun serialize(encoder: Encoder, value: EventTrigger) {}

}
