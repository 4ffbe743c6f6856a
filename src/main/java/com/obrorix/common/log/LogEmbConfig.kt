/*
 * Represents one command and its boolean value as a map nested under the single "embConfig" key.
 */
package com.obrorix.common.log

data class LogEmbConfig(
    val command: String,
    val value: Boolean
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        return hashMapOf(
            "embConfig" to hashMapOf(
                "command" to command,
                "value" to value
            )
        )
    }
}
