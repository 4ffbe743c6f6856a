/*
 * Holds four unsigned 64-bit values: t7, t7NTP, t8, t8Phone.
 */
package app.evaluation

data class TimestampProcedureStep2Response(
    val t7: ULong,
    val t7NTP: ULong,
    val t8: ULong,
    val t8Phone: ULong,
)
