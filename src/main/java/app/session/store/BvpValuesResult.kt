/*
 * Decoded form of a stored series, with its values as floats instead of bytes.
 */
package app.session.store

data class BvpValuesResult(
  val sequenceId: Long,
  val creationDate: Long,
  val startTimestamp: Long,
  val bvpValues: List<Float>
)
