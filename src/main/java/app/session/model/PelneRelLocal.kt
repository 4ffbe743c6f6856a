/*
 * Stored row of encoded timestamps keyed by user, sequence, creation date and aggregate
 * identifier; toString prints the array contents, not its reference.
 */
package app.session.model

data class PelneRelLocal(
  val userId: Long,
  val sequenceId: Long,
  val creationDate: Long,
  val aggregateIdentifier: String,
  val timestamps: ByteArray,
) {

  override fun toString(): String = """
  |PelneRelLocal [
  |  userId: $userId
  |  sequenceId: $sequenceId
  |  creationDate: $creationDate
  |  aggregateIdentifier: $aggregateIdentifier
  |  timestamps: ${timestamps.contentToString()}
  |]
  """.trimMargin()
}
