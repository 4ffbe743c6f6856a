/*
 * Holds one stored velmemex reading. The id, owner, source object ids and timestamp are always
 * present, while every measurement, the serial number and synchronized may be null. A reading can
 * therefore be neither synchronized nor unsynchronized.
 */
package com.obrorix.raldenix

public data class VelmemexLocal(
  public val id: Long,
  public val userId: Long,
  public val appObjectId: String,
  public val deviceObjectId: String,
  public val timestamp: Long,
  public val temperature: Float?,
  public val heartRate: Float?,
  public val deviceCompliance: Int?,
  public val ppgQuality: Int?,
  public val respirationRate: Float?,
  public val edaScl: Float?,
  public val stdAccelerometers: Float?,
  public val activityCounts: Int?,
  public val hrv: Float?,
  public val synchronized: Boolean?,
  public val deviceSerialNumber: String?,
) {
  /**
   * Overrides the data class default so that each field prints on its own line; trimMargin strips
   * everything up to each leading pipe.
   */
  override fun toString(): String = """
  |VelmemexLocal [
  |  id: $id
  |  userId: $userId
  |  appObjectId: $appObjectId
  |  deviceObjectId: $deviceObjectId
  |  timestamp: $timestamp
  |  temperature: $temperature
  |  heartRate: $heartRate
  |  deviceCompliance: $deviceCompliance
  |  ppgQuality: $ppgQuality
  |  respirationRate: $respirationRate
  |  edaScl: $edaScl
  |  stdAccelerometers: $stdAccelerometers
  |  activityCounts: $activityCounts
  |  hrv: $hrv
  |  synchronized: $synchronized
  |  deviceSerialNumber: $deviceSerialNumber
  |]
  """.trimMargin()
}
