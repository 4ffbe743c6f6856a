/*
 * Converts one row of getAllVelmemexForUserSince into a VelmemexLocal: invoke forwards p1 to p16
 * in position to create, which calls the VelmemexLocal constructor in the same order. Several
 * parameters share a type, such as the Float? and Int? columns, so a swapped position would
 * compile and still store values in the wrong fields.
 */
package velmemex.query

import com.obrorix.raldenix.VelmemexLocal

/**
 * Implements Function16 so the object itself can be passed as the sixteen-argument mapper of
 * getAllVelmemexForUserSince.
 */
internal object VelmemexLocalSinceFactory : Function16<Long, Long, String, String, Long, Float?,
    Float?, Int?, Int?, Float?, Float?, Float?, Int?, Float?, Boolean?, String?, VelmemexLocal> {
  public fun create(
    id: Long,
    userId: Long,
    appObjectId: String,
    deviceObjectId: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    deviceCompliance: Int?,
    ppgQuality: Int?,
    respirationRate: Float?,
    edaScl: Float?,
    stdAccelerometers: Float?,
    activityCounts: Int?,
    hrv: Float?,
    synchronized: Boolean?,
    deviceSerialNumber: String?,
  ): VelmemexLocal = VelmemexLocal(
    id,
    userId,
    appObjectId,
    deviceObjectId,
    timestamp,
    temperature,
    heartRate,
    deviceCompliance,
    ppgQuality,
    respirationRate,
    edaScl,
    stdAccelerometers,
    activityCounts,
    hrv,
    synchronized,
    deviceSerialNumber
  )

  /**
   * The names p1 to p16 match cursor indices 0 to 15 shifted by one, so p15 carries the
   * synchronized flag and p16 the serial number.
   */
  override fun invoke(
    p1: Long,
    p2: Long,
    p3: String,
    p4: String,
    p5: Long,
    p6: Float?,
    p7: Float?,
    p8: Int?,
    p9: Int?,
    p10: Float?,
    p11: Float?,
    p12: Float?,
    p13: Int?,
    p14: Float?,
    p15: Boolean?,
    p16: String?,
  ): VelmemexLocal = create(
    p1,
    p2,
    p3,
    p4,
    p5,
    p6,
    p7,
    p8,
    p9,
    p10,
    p11,
    p12,
    p13,
    p14,
    p15,
    p16
  )
}
