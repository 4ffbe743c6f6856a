/*
 * Turns a buffer's system events into plain maps. Each map gets a wall-clock time from the
 * buffer's start time marker and the firmware version string.
 */
package app.buffer.model

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.EmbraceSystemEvent

fun EmbraceSystemEvent.toUtcTimestamp(timeMarker: EmbraceTimeMarker): Double {
    return timeMarker.ticksToSeconds(timestamp.toLong())
}

fun EmbraceSystemEvent.toEventMap(params: Map<String, Any?>): Map<String, Any> =
    mapOf(
        "evt" to eventName,
        "timestamp" to timestamp,
        "params" to params,
    )

/**
 * Any keys from properties() named utc_timestamp or fw_version are replaced, because in Map plus
 * the right-hand map wins.
 */
fun EmbraceBuffer.toSystemEventMaps(): List<Map<String, Any>> {
    return dataBuffer.systemEvents.map { event ->
        event.properties() +
            mapOf(
                "utc_timestamp" to event.toUtcTimestamp(startTimeMarker),
                "fw_version" to firmwareVersion.toVersionString(),
            )
    }
}
