package com.obrorix.raldenix

/**
 * Return the device compliance values of a user. Each value is nullable
 */
public data class GetAllComplianceForUser(
  public val deviceCompliance: Int?,
) {
  /**
   * An absent value prints as the text null via the template.
   */
  override fun toString(): String = """
  |GetAllComplianceForUser [
  |  deviceCompliance: $deviceCompliance
  |]
  """.trimMargin()
}
