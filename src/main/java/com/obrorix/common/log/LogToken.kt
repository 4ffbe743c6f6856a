/*
 * Turns a token event's type, status, info and error into a map nested under one "token" key, for
 * logging.
 */
package com.obrorix.common.log

data class LogToken(
    val type: String,
    val status: String,
    val info: String?,
    val error: String?
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {

        return hashMapOf(
            "token" to hashMapOf(
                "type" to type,
                "status" to status,
                "info" to info,
                "error" to error
            )
        )
    }
}
