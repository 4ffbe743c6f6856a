/*
 * Detects repeated or missing per-minute biometric samples by comparing each sample's timestamp
 * with the one saved from the previous call. checkContiguity reads the saved value, replaces it
 * with the new timestamp, and then decides. It returns and logs a WatchdogResult when the two
 * timestamps are equal or are not exactly 60000 ms apart, and returns null otherwise. The saved
 * value lives in the companion's SharedPreferences, so every watchdog instance reads and writes
 * the same key.
 */
package com.obrorix.biomarkerscore

import android.content.SharedPreferences
import app.velmemex.core.BiometricSample
import java.util.Date

internal class RaldenixContiguityWatchdog(private val logger: RaldenixProcessorLogger) {
    companion object {
        /**
         * Must be assigned before lastRaldenixTimestamp is used, or lateinit access throws.
         */
        lateinit var sharedPreferences: SharedPreferences
    }

    /**
     * Reads 0 when nothing is stored yet, which checkContiguity treats as having no previous
     * sample; the setter writes with apply, so the new value is visible in memory at once and
     * saved to disk later.
     */
    var lastRaldenixTimestamp: Long
        get() {
            return sharedPreferences.getLong("lastRaldenixTimestamp", 0)
        }
        set(value) {
            sharedPreferences.edit().putLong("lastRaldenixTimestamp", value).apply()
        }

    fun checkContiguity(summaryData: BiometricSample) : RaldenixContiguityWatchdog.WatchdogResult? {
        var result : RaldenixContiguityWatchdog.WatchdogResult? = null
        val savedTimestamp = this.lastRaldenixTimestamp
        // The timestamp is saved before any check, so the next call compares against this sample
        // even when this one is reported as a duplicate or hole.
        this.lastRaldenixTimestamp = summaryData.timestamp
        // This check runs before the savedTimestamp > 0 test, so a sample whose timestamp is 0
        // following a stored 0 still counts as a duplicate.
        if (savedTimestamp == summaryData.timestamp) {
            result = WatchdogResult(WatchdogResult.Condition.DUPLICATED, summaryData.timestamp, 0, summaryData)
            this.logger.log(LoggerLevel.INFO, "[RaldenixContiguityWatchdog] raldenix discontinuity", result.toMap())
        } else if (savedTimestamp > 0) {
            val timestampDiff = summaryData.timestamp.minus(savedTimestamp)
            // consecutive summaries are expected exactly one minute apart
            if (timestampDiff != 60000L) {
                // Example: saved 120000 and new 240000 gives a diff of 120000, a HOLE. A new
                // timestamp earlier than the saved one gives a negative diff, which is also a
                // HOLE.
                result = WatchdogResult(WatchdogResult.Condition.HOLE, summaryData.timestamp, timestampDiff, summaryData)
                this.logger.log(LoggerLevel.INFO, "[RaldenixContiguityWatchdog] raldenix discontinuity", result.toMap())
            }
        }
        return result
    }

    data class WatchdogResult(
        val condition: Condition,
        val timestamp: Long,
        val timestampDiff: Long,
        val summaryData: BiometricSample
    ) {
        enum class Condition {
            DUPLICATED,
            HOLE
        }

        /**
         * The timestamp here comes from summaryData rather than the timestamp field;
         * checkContiguity sets both to the same value, and Date.toString formats it in the JVM
         * default time zone.
         */
        fun toMap(): Map<String, Any> {
            return mapOf(
                    "condition" to condition.toString(),
                    "timestamp" to summaryData.timestamp,
                    "timestamp-diff" to timestampDiff,
                    "date" to Date(summaryData.timestamp).toString(),
                    "summary-data" to summaryData.toString()
            )
        }
    }
}
