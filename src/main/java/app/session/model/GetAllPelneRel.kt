/*
 * Row pairing a sequence and creation date with an encoded timestamps byte array; toString prints
 * its contents.
 */
package app.session.model

data class GetAllPelneRel(
  val sequenceId: Long,
  val creationDate: Long,
  val timestamps: ByteArray,
) {
  override fun toString(): String = """
  |GetAllPelneRel [
  |  sequenceId: $sequenceId
  |  creationDate: $creationDate
  |  timestamps: ${timestamps.contentToString()}
  |]
  """.trimMargin()
}
