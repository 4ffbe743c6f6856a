/*
 * Holds one NTP procedure's timestamps, deltas and accuracy, and flattens them into a string-keyed
 * map for telemetry.
 */
package com.obrorix.embracebluetooth.embraceplus

/**
 * In properties, procedure is widened to Long and accuracy becomes its enum name. The ULong fields
 * go in as they are, boxed as ULong rather than Long.
 */
data class NTPTelemetry(
    val procedure: UByte,
    val t1: ULong,
    val t3: ULong,
    val t4: ULong,
    val t5: ULong,
    val t7: ULong,
    val t7NTP: ULong,
    val t8: ULong,
    val t8Phone: ULong,
    val deltaTrans: ULong,
    val deltaProc: ULong,
    val accuracy: NTPTimeAccuracy,
) {
    // Properties of this object used for telemetry
    fun properties(): Map<String, Any> = mapOf(
        "procedure" to procedure.toLong(),
        "t1"        to t1,
        "t3"        to t3,
        "t4"        to t4,
        "t5"        to t5,
        "t7"        to t7,
        "t7NTP"     to t7NTP,
        "t8"        to t8,
        "t8Phone"   to t8Phone,
        "deltaTrans" to deltaTrans,
        "deltaProc"  to deltaProc,
        "accuracy"   to accuracy.toString(),
    )
}
