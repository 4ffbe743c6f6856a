package com.obrorix.embracebluetooth.embraceplus

/**
 * Data structure used in step 1 of the timestamp procedure.
 */
data class TimestampProcedureStep1Response(
    val t1: ULong,
    val t4: ULong,
    val t3: ULong,
    val t5: ULong,
    val deltaProc: ULong,
    val deltaTrans: ULong,
) {
    /**
     * Checks whether the timestamp procedure response is acceptable.
     */
    internal val isAcceptable: Boolean
        get() = t1 < t4 &&
            t4 <= t5 &&
            (t5 - t4) <= 60UL && // t5 - t4 must not exceed 60
            deltaTrans <= 60000UL && // transmission delta must not exceed 60000
            deltaProc <= 60000UL // processing delta must not exceed 60000
}
