/*
 * Fields shared by trigger payloads, so EventTrigger can hold either a DeviceTrigger or an
 * AlgoTrigger.
 */
package com.obrorix.embrace.datamodel.events.trigger

interface TriggerInterface {
    val userId: Long
    val timestamp: Long
    val type: EventTriggerEventType
}
