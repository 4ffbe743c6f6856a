/*
 * Pairs a sync time with the system uptime and phone time read at capture, so later reads advance
 * the sync time by the uptime elapsed since then.
 */
package com.obrorix.embracebluetooth.embraceplus

data class TimeFreeze(
    val uptime: Double,
    val syncTime: Double,
    val phoneTime: Double,
) {
    constructor(syncTime: Double) : this(
        uptime = systemUpTime(),
        syncTime = syncTime,
        phoneTime = timeIntervalSince1970()
    )

    /**
     * E.g. uptime 100.0, syncTime 5000.0 and uptime now 102.5 give 5002.5.
     */
    val adjustedTimestamp: Double get() =
        syncTime + (systemUpTime() - uptime)

    val adjustedTimestampMilliseconds: ULong get() =
        (adjustedTimestamp * 1_000).toULong()

    val description: String get() = buildString {
        append("<TimeFreeze>")
        append(" uptime: ")
        append(uptime).append(",")
        append(" syncTime: ")
        append(syncTime).append(",")
        append(" adjustedTimestamp: ")
        append(adjustedTimestamp).append(",")
        append(" phoneTime: ")
        append(phoneTime)
    }
}
