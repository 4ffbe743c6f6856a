/*
 * Holds an event's type id plus a nullable slot for each payload kind; JSON decoding goes through
 * EventContainerSerializer, which fills a slot chosen by that id.
 */
package com.obrorix.embrace.datamodel.events

import com.obrorix.embrace.datamodel.events.movement.UserActivity
import com.obrorix.embrace.datamodel.events.rest.Rest
import com.obrorix.embrace.datamodel.events.seizure.Seizure
import kotlinx.serialization.Serializable

@Serializable(EventContainerSerializer::class)
class EventContainer() {
    var eventTypeId: Int = 0
    var seizure: Seizure? = null
    var rest: Rest? = null
    var userActivity: UserActivity? = null
}
