/*
 * Row type returned by getAllBvpValues, holding still-encoded bytes that BvpValuesStore decodes;
 * toString prints those bytes' contents.
 */
package app.session.model

data class GetAllBvpValues(
  val sequenceId: Long,
  val creationDate: Long,
  val startTimestamp: Long,
  val bvpValues: ByteArray,
) {
  override fun toString(): String = """
  |GetAllBvpValues [
  |  sequenceId: $sequenceId
  |  creationDate: $creationDate
  |  startTimestamp: $startTimestamp
  |  bvpValues: ${bvpValues.contentToString()}
  |]
  """.trimMargin()
}
