package pelnerel

/**
 * An empty stored blob yields an empty pelneRel list.
 */
data class IbiTimestampResult(
    val sequenceId: Long,
    val creationDate: Long,
    val pelneRel: List<Long>
)
