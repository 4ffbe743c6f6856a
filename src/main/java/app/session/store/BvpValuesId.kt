/*
 * Key of one series for the current user; the store adds the user id.
 */
package app.session.store

data class BvpValuesId(
  val sequenceId: Long,
  val creationDate: Long
)
