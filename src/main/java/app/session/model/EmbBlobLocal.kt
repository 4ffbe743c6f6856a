/*
 * Stored row with a nullable byte blob and isEmbProcessed kept as a Long; toString prints the blob
 * contents, or null when absent.
 */
package app.session.model

data class EmbBlobLocal(
  val userId: Long,
  val sequenceId: Long,
  val creationDate: Long,
  val blob: ByteArray?,
  val isEmbProcessed: Long,
) {
  override fun toString(): String = """
  |EmbBlobLocal [
  |  userId: $userId
  |  sequenceId: $sequenceId
  |  creationDate: $creationDate
  |  blob: ${blob?.contentToString()}
  |  isEmbProcessed: $isEmbProcessed
  |]
  """.trimMargin()
}
