/*
 * Reasons an NTP result fails validation. NTPFirmwareError.Validation carries one.
 */
package com.obrorix.embracebluetooth.embraceplus

enum class NTPValidationError {
    TimeOrder,
    TimeOrderDiff,
    DeltaTrans,
    DeltaSE,
    ConnDelayTooLow,
    ConnDelayTooHigh,
    NotAcceptable
}
