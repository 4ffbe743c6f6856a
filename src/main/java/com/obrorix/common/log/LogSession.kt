/*
 * Represents a session record as a map nested under the single "session" key, with all six fields
 * non-null.
 */
package com.obrorix.common.log

data class LogSession(
    val timestamp: Long,
    val userId: Long,
    val serialNumber: String,
    val previousTimestamp: Long,
    val checksum: String,
    val status: String
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        // The keys are string literals, so renaming a property does not change the output keys.
        return hashMapOf(
            "session" to hashMapOf(
                "timestamp" to timestamp,
                "userId" to userId,
                "serialNumber" to serialNumber,
                "previousTimestamp" to previousTimestamp,
                "checksum" to checksum,
                "status" to status
            )
        )
    }
}
