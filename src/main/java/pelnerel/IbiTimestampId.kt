/*
 * Identifies one record by its sequence ID and creation date.
 */
package pelnerel

data class IbiTimestampId(
    val sequenceId: Long,
    val creationDate: Long
)
