/*
 * Sealed set of failures for a firmware NTP sync. Validation and Firmware wrap a detailed cause.
 * The other cases are singletons, so they compare by identity.
 */
package com.obrorix.embracebluetooth.embraceplus

sealed class NTPFirmwareError : Throwable() {
    object Generic : NTPFirmwareError()
    object InvalidTimeProvider : NTPFirmwareError()
    object NotNeeded : NTPFirmwareError()
    object AlreadySyncing : NTPFirmwareError()
    data class Validation(val v1: NTPValidationError) : NTPFirmwareError()
    data class Firmware(val v1: TimestampProcedureError) : NTPFirmwareError()
    object Disconnection : NTPFirmwareError()
}
