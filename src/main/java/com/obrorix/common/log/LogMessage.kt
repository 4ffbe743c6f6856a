/*
 * Represents a text message as a flat map with "message" and "cause" keys.
 */
package com.obrorix.common.log

data class LogMessage(
    val message: String,
    val cause: Throwable? = null
) : LogItem {
    override fun toDictionary(): Map<String, Any?> {
        val dictionary = mutableMapOf<String, Any?>(
            "message" to message
        )
        // This is null when there is no cause or the cause has no message.
        dictionary["cause"] = cause?.message
        return dictionary
    }
}
