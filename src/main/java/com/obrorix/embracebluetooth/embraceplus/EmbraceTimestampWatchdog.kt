/*
 * Declares a watchdog that inspects time markers, each pairing an NTP timestamp with a boot time,
 * and may report a drifting result. A result holds both markers, the drift computed between them
 * and the phone time, and can be flattened into a string-keyed map.
 */
package com.obrorix.embracebluetooth.embraceplus

import java.util.Date

interface EmbraceTimestampWatchdog {

    fun watch(
        marker: TimeMarker
    ): WatchdogResult?

    data class TimeMarker(
        val ntpTimestamp: Long,
        val bootTime: Long
    ) {
        // Returns the NTP elapsed time minus the boot elapsed time, or 0 if either value goes
        // backwards. For example, (1000, 500) to (5000, 4400) gives 4000 - 3900 = 100.
        fun ntpDriftFromBootTime(other: TimeMarker): Long {
            return if (other.ntpTimestamp < ntpTimestamp) {
                0
            } else if (other.bootTime < bootTime) {
                0
            } else {
                other.ntpTimestamp - ntpTimestamp - (other.bootTime - bootTime)
            }
        }
    }

    data class WatchdogResult(
        val status: Status,
        val previousMarker: TimeMarker,
        val lastMarker: TimeMarker,
        val ntpDriftFromBootTime: Long,
        val phoneTimeMillis: Long
    ) {

        enum class Status {
            DRIFTING
        }

        /**
         * phoneDate renders phoneTimeMillis through Date.toString, which uses the JVM default time
         * zone.
         */
        fun properties(): Map<String, Any> {
            return mapOf(
                "status" to status.toString(),
                "previous-time-marker" to previousMarker.toString(),
                "last-time-marker" to lastMarker.toString(),
                "ntp-drift-from-boot-time" to ntpDriftFromBootTime,
                "phoneTime" to phoneTimeMillis,
                "phoneDate" to Date(phoneTimeMillis).toString()
            )
        }
    }
}
