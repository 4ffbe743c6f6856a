/*
 * Holds one auraEdri row as a value, with a multi-line toString listing every column.
 */
package app.aura.model

data class AuraEdriRecord(
    val userId: Long,
    val day: String,
    val tz: Int,
    val runAt: Long,
    val value: Int?,
    val riskLevel: Int?
) {

    override fun toString(): String = """
  |AuraEdri [
  |  userId: $userId
  |  day: $day
  |  tz: $tz
  |  runAt: $runAt
  |  value: $value
  |  riskLevel: $riskLevel
  |]
  """.trimMargin()

}
