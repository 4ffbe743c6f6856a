/*
 * Adds a "cause" entry to a mutable copy of another item's map.
 */
package com.obrorix.common.log

data class LogItemWithCause(
    val logItem: LogItem,
    val cause: Throwable? = null
) : LogItem {

    override fun toDictionary(): Map<String, Any?> {
        val dictionary = logItem.toDictionary().toMutableMap()
        // A non-null "cause" already in the wrapped map wins over the throwable's message.
        dictionary["cause"] = dictionary["cause"] ?: cause?.message
        return dictionary
    }

}
