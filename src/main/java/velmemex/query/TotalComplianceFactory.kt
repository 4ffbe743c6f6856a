/*
 * Wraps a nullable summed compliance in GetTotalComplianceForUserSince, passing null through
 * unchanged; as a Function1, the object itself serves as a mapper.
 */
package velmemex.query

import com.obrorix.raldenix.GetTotalComplianceForUserSince

internal object TotalComplianceFactory : Function1<Double?, GetTotalComplianceForUserSince> {
  public fun create(SUM_deviceCompliance: Double?): GetTotalComplianceForUserSince =
      GetTotalComplianceForUserSince(
    SUM_deviceCompliance
  )

  override fun invoke(p1: Double?): GetTotalComplianceForUserSince = create(
    p1
  )
}
