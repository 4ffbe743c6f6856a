/*
 * Gives each seizure alert reason a distinct integer code: Sent is 1, CreationStatusUnknown 0, all
 * others negative.
 */
package com.obrorix.embrace.datamodel.events.seizure

enum class SeizureAlertReasons(val value: Int) {
  Sent(1),
  CreationStatusUnknown(0),
  NoCaregivers(-1),
  NoActiveCaregivers(-2),
  ReceivedTooLate(-3),
  TimestampInTheFuture(-4),
  TimestampTooOld(-5),
  NoNetwork(-6),
  ManuallyCancelled(-7),
  NoActiveSubscription(-8),
  UnknownReason(-128),
}
