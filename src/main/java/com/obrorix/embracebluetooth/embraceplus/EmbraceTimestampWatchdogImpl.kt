/*
 * Flags a jump in network time between one reported time marker and the next, and keeps the latest
 * marker in SharedPreferences so the check carries over between calls. watch reads the stored
 * marker, saves the new one, then measures drift from boot time. A drift above 60 in either
 * direction gives a logged DRIFTING result; anything else gives null.
 */
package com.obrorix.embracebluetooth.embraceplus

import android.content.SharedPreferences
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.util.TimeProvider
import kotlin.math.abs

class EmbraceTimestampWatchdogImpl : EmbraceTimestampWatchdog {
    /**
     * Missing keys read as 0. On a first call ntpTimestamp is 0, so the drift check is skipped.
     */
    private val lastTimeMarker: EmbraceTimestampWatchdog.TimeMarker
        get() {
            val ntpTimestamp = sharedPreferences.getLong("last-ntp-timestamp", 0L)
            val bootTime = sharedPreferences.getLong("last-boot-time", 0L)
            return EmbraceTimestampWatchdog.TimeMarker(ntpTimestamp, bootTime)
        }

    private fun setLastTimeMarker(data: EmbraceTimestampWatchdog.TimeMarker) {
        sharedPreferences.edit()
            .putLong("last-ntp-timestamp", data.ntpTimestamp)
            .putLong("last-boot-time", data.bootTime)
            .apply()
    }

    override fun watch(timeMarker: EmbraceTimestampWatchdog.TimeMarker): EmbraceTimestampWatchdog.WatchdogResult? {
        // Read the old marker before saving, because setLastTimeMarker replaces it whatever the
        // outcome.
        val lastTimeMarker = lastTimeMarker
        setLastTimeMarker(timeMarker)
        if (lastTimeMarker.ntpTimestamp > 0) {
            val ntpDrift = lastTimeMarker.ntpDriftFromBootTime(timeMarker)
            // abs makes a drift of -61 or 61 both trigger, while exactly 60 does not.
            if (abs(ntpDrift) > 60L) {
                val result = EmbraceTimestampWatchdog.WatchdogResult(
                    status = EmbraceTimestampWatchdog.WatchdogResult.Status.DRIFTING,
                    previousMarker = lastTimeMarker,
                    lastMarker = timeMarker,
                    ntpDriftFromBootTime = ntpDrift,
                    phoneTimeMillis = TimeProvider.getCurrentTimeMillis()
                )
                logger.i("NTP discontinuity", result.properties())
                return result
            }
        }
        return null
    }

    companion object : EmbraceLoggerScope("EmbraceTimestampWatchdog") {
        /**
         * Must be assigned before the first watch call, or lateinit access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sharedPreferences: SharedPreferences
    }
}
