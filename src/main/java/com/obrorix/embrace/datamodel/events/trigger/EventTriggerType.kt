/*
 * Trigger source kinds; the serializer falls back to manual for unrecognised JSON types.
 */
package com.obrorix.embrace.datamodel.events.trigger

enum class EventTriggerType {
    manual, device, algo
}
