/*
 * Holds a decoded events reply: an optional list of event containers and optional error details,
 * both null when absent.
 */
package com.obrorix.embrace.datamodel.response

import com.obrorix.embrace.datamodel.events.EventContainer
import com.obrorix.embrace.datamodel.events.EventContainerSerializer
import com.obrorix.embrace.datamodel.events.EventError
import kotlinx.serialization.Serializable

@Serializable
class EventResponse {
    /**
     * Each element is decoded by EventContainerSerializer instead of a generated serializer.
     */
    var events: List<@Serializable(EventContainerSerializer::class) EventContainer>? = null
    var errors: EventError? = null
}
