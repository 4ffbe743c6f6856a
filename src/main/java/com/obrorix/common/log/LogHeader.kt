/*
 * Builds the flat map of per-entry header fields; unlike the other items, it has no wrapping key.
 */
package com.obrorix.common.log

data class LogHeader(
    val level: String,
    val userId: Long?,
    val ver: String,
    val build: Int,
    val os: String,
    val loggedAt: String,
    val sn: String?,
    val device: String?
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        // Some keys differ from property names (ver becomes "v", loggedAt "ts", device "model"),
        // and "platform" is always the constant "android".
        return hashMapOf(
            "level" to level,
            "userId" to userId,
            "v" to ver,
            "build" to build,
            "os" to os,
            "ts" to loggedAt,
            "sn" to sn,
            "model" to device,
            "platform" to "android",
        )
    }
}
