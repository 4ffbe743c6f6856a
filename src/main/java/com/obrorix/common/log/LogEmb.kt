/*
 * Represents one command record as a map nested under the single "embCommand" key.
 */
package com.obrorix.common.log

data class LogEmb(
    val command: String,
    val payload: String?,
    val direction: String,
    val status: String?) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        // A null payload or status stays in the inner map as a null entry rather than being
        // dropped.
        return hashMapOf(
            "embCommand" to hashMapOf(
                "command" to command,
                "payload" to payload,
                "status" to status,
                "direction" to direction
            )
        )
    }
}
