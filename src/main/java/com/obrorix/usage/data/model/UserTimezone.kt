/*
 * Serializable record of a user's timezone and offset, whose equality and hash look only at the
 * user, the zone name and the offset.
 */
package com.obrorix.usage.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserTimezone(
    val id: String? = null,
    val userId: Long,
    val timestamp: Long,
    val timezone: String,
    val offset: Int,
    val metadata: Map<String, String>,
) {
    /**
     * Records with a different id, timestamp or metadata still compare equal, and a
     * non-UserTimezone argument falls back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is UserTimezone ->
                userId == other.userId &&
                    timezone == other.timezone &&
                    offset == other.offset

            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        // Hashes exactly the three fields that equals compares, so records that are equal always
        // hash the same.
        result = 31 * result + timezone.hashCode()
        result = 31 * result + offset
        return result
    }
}
