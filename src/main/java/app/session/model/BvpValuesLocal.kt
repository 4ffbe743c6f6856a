/*
 * Holds one stored row of encoded bvpValues bytes keyed by user, sequence, creation date and
 * aggregate identifier; toString prints the array contents instead of its reference.
 */
package app.session.model

data class BvpValuesLocal(
  val userId: Long,
  val sequenceId: Long,
  val creationDate: Long,
  val aggregateIdentifier: String,
  val startTimestamp: Long,
  val bvpValues: ByteArray,
) {
  override fun toString(): String = """
  |BvpValuesLocal [
  |  userId: $userId
  |  sequenceId: $sequenceId
  |  creationDate: $creationDate
  |  aggregateIdentifier: $aggregateIdentifier
  |  startTimestamp: $startTimestamp
  |  bvpValues: ${bvpValues.contentToString()}
  |]
  """.trimMargin()
}
