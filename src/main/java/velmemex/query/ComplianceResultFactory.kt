/*
 * Wraps a nullable compliance value in GetAllComplianceForUser; as a Function1, the object itself
 * can serve as a row mapper.
 */
package velmemex.query

import com.obrorix.raldenix.GetAllComplianceForUser

internal object ComplianceResultFactory : Function1<Int?, GetAllComplianceForUser> {
  public fun create(deviceCompliance: Int?): GetAllComplianceForUser =
      GetAllComplianceForUser(
    deviceCompliance
  )

  override fun invoke(p1: Int?): GetAllComplianceForUser = create(
    p1
  )
}
