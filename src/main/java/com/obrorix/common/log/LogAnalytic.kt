/*
 * Wraps an analytics event and its parameters as a log item, serialized as a map nested under the
 * "analytics" key.
 */
package com.obrorix.common.log

data class LogAnalytic(
    val event: String,
    val parameters: Map<String, Any>
) : LogItem {
    override fun toDictionary(): HashMap<String, Any> = hashMapOf(
        "analytics" to hashMapOf(
            "event" to event,
            "parameters" to parameters
        )
    )
}
