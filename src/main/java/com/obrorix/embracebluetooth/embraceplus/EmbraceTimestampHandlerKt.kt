/*
 * Provides helpers for the timestamp procedure: building its 0x8D command, reading monotonic and
 * wall-clock time in seconds, and checking a step-1 response against timing bounds.
 * validateNTPResponse returns null when all checks pass, otherwise the first error that fails.
 */
@file:JvmName("EmbraceTimestampHandlerKt")

package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.util.TimeProvider
import kotlin.math.floor

private const val kConnectionIntervalMilliseconds = 30.0
private const val kDefaultTimeSyncIntervalSeconds = 3600.0 * 6

/**
 * Microseconds per tick of a 32768 Hz clock, about 30.52.
 */
private const val kEmbTicksToMicro = 1_000_000 / 32768.0

private const val kMaximumAllowedTimeSyncDelaySeconds = 60L

/**
 * A null step yields a command with no payload bytes.
 */
internal fun procedureCommand(step: TimestampProcedureStep? = null): EmbraceCommand {
    return EmbraceCommand(
        0x8Du,
        0x8Du,
        bytes = step?.getBytes() ?: byteArrayOf()
    )
}

/**
 * Millisecond readings are divided by 1000, so 1500 becomes 1.5.
 */
fun systemUpTime(): Double {
    return (TimeProvider.getMonotonicTimeMillis()).toDouble() / 1000
}

internal fun timeIntervalSince1970(): Double {
    return (TimeProvider.getCurrentTimeMillis()).toDouble() / 1000
}

fun validateNTPResponse(
    ntpSyncResponse: TimestampProcedureStep1Response,
    accuracy: NTPTimeAccuracy
): NTPValidationError? {

    // Ticks become microseconds and then are divided by 1000, so 100 ticks give about 3.05.
    val deltaProcessingInSeconds = ntpSyncResponse.deltaProc.toDouble() * kEmbTicksToMicro / 1000

    val deltaTransUplink = ntpSyncResponse.deltaTrans.toDouble()
    val deltaConnIn1024sUs = ntpSyncResponse.t1.toDouble()

    val deltaSE = ntpSyncResponse.t5.toDouble()

    // t5 must not come before t1, and the gap between them must cover the transfer and processing
    // times.
    if (deltaSE < deltaConnIn1024sUs) {
        return NTPValidationError.TimeOrder
    } else if (deltaSE - deltaConnIn1024sUs < (deltaTransUplink + deltaProcessingInSeconds)) {
        return NTPValidationError.TimeOrderDiff
    }

    val adjustedDeltaSE =
        deltaSE - deltaConnIn1024sUs - deltaProcessingInSeconds - deltaTransUplink
    val deltaConnIn1024sUpperBoundUs =
        (adjustedDeltaSE - deltaTransUplink)
    val deltaConnIn1024sUpperBoundS = deltaConnIn1024sUpperBoundUs

    val connIntervalL =
        floor(deltaConnIn1024sUpperBoundS / kConnectionIntervalMilliseconds) *
        kConnectionIntervalMilliseconds

    // A looser accuracy widens both tolerance bands tenfold.
    val marginMultiplier = if (accuracy == NTPTimeAccuracy.BEST) 1.0 else 10.0

    // Example: t1 0, t5 100, deltaTrans 10 and 100 ticks give adjustedDeltaSE 86.95, an upper
    // bound of 76.95 and connIntervalL 60. BEST fails as ConnDelayTooHigh because 76.95 exceeds
    // 70, while the wider margin allows up to 160 and returns null.
    if (deltaTransUplink > 150.0) {
        return NTPValidationError.DeltaTrans
    } else if (adjustedDeltaSE > 150.0) {
        return NTPValidationError.DeltaSE
    } else if (connIntervalL - 1 * marginMultiplier > deltaConnIn1024sUpperBoundS) {
        return NTPValidationError.ConnDelayTooLow
    } else if (deltaConnIn1024sUpperBoundS > connIntervalL + 10 * marginMultiplier) {
        return NTPValidationError.ConnDelayTooHigh
    }

    return null
}
