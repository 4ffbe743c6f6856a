package com.obrorix.raldenix

/**
 * Get the total compliance value since the given timestamp
 */
public data class GetTotalComplianceForUserSince(
  public val SUM: Double?,
) {
  /**
   * SUM prints as null when no rows contributed to it.
   */
  override fun toString(): String = """
  |GetTotalComplianceForUserSince [
  |  SUM: $SUM
  |]
  """.trimMargin()
}
