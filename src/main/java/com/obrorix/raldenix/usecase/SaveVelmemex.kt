/*
 * Checks, stores, uploads and prunes readings for one user. store rejects an instant when all
 * eight listed signals are null or its timestamp lies outside the inclusive Boundaries window. It
 * then clears each out-of-range signal to null rather than rejecting it, and hands the cleaned
 * copy to the repository. synchronize sends the repository's records to the remote service one by
 * one, marking each success, and calls the private pruning step only after every upload succeeds.
 * validate applies the same bounds but only returns messages and changes nothing.
 */
package com.obrorix.raldenix.usecase

import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.model.VelmemexType
import com.obrorix.raldenix.data.remote.RaldenixService
import com.obrorix.raldenix.usecase.Boundaries.maxActivityCountsValue
import com.obrorix.raldenix.usecase.Boundaries.maxEdaSclValue
import com.obrorix.raldenix.usecase.Boundaries.maxHeartRateValue
import com.obrorix.raldenix.usecase.Boundaries.maxHrvValue
import com.obrorix.raldenix.usecase.Boundaries.maxPercentageValue
import com.obrorix.raldenix.usecase.Boundaries.maxRespirationValue
import com.obrorix.raldenix.usecase.Boundaries.maxStdAccelerometersValue
import com.obrorix.raldenix.usecase.Boundaries.maxTemperatureValue
import com.obrorix.raldenix.usecase.Boundaries.maxTimestampValue
import com.obrorix.raldenix.usecase.Boundaries.minActivityCountsValue
import com.obrorix.raldenix.usecase.Boundaries.minEdaSclValue
import com.obrorix.raldenix.usecase.Boundaries.minHeartRateValue
import com.obrorix.raldenix.usecase.Boundaries.minHrvValue
import com.obrorix.raldenix.usecase.Boundaries.minPercentageValue
import com.obrorix.raldenix.usecase.Boundaries.minRespirationValue
import com.obrorix.raldenix.usecase.Boundaries.minStdAccelerometersValue
import com.obrorix.raldenix.usecase.Boundaries.minTemperatureValue
import com.obrorix.raldenix.usecase.Boundaries.minTimestampValue
import com.obrorix.raldenix.utils.TimeZoneProvider

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Stores velmemex instants locally after range checks. Uploads unsynchronized ones, then prunes
 * older synchronized records.
 */
class SaveVelmemex(
    private val raldenixRepository: RaldenixRepository,
    private val raldenixService: RaldenixService,
    private val deletionDaysThreshold: Int = DEFAULT_DELETION_DAYS_THRESHOLD
) {
    companion object {
        /**
         * Default for deletionDaysThreshold; with 0 the cutoff is midnight at the start of the
         * newest synchronized record's own local day.
         */
        const val DEFAULT_DELETION_DAYS_THRESHOLD = 0
    }
    /**
     * Throws IllegalArgumentException when there are no signals or the timestamp is bad, and a
     * plain Exception when the repository reports failure; out-of-range signal values never throw
     * here.
     */
    public fun store(
        userId: Long,
        appObjectId: String,
        deviceObjectId: String,
        deviceSerialNumber: String,
        velmemexInstant: VelmemexInstant
    ) {
        // Only these eight raw values take part in the presence check below, and the check runs
        // before any range filtering.
        val signals = listOf(
            velmemexInstant.temperature,
            velmemexInstant.heartRate,
            velmemexInstant.deviceCompliance,
            velmemexInstant.ppgQuality,
            velmemexInstant.respirationRate,
            velmemexInstant.edaScl,
            velmemexInstant.stdAccelerometers,
            velmemexInstant.activityCounts
        )
        if (signals.all { it == null }) { throw IllegalArgumentException("At least one signal is needed") }

        // Both bounds are inclusive: minTimestampValue and maxTimestampValue themselves pass,
        // while one millisecond outside either throws.
        if (velmemexInstant.timestamp < minTimestampValue) {
            throw IllegalArgumentException("Invalid timestamp")
        }
        if (velmemexInstant.timestamp > maxTimestampValue) {
            throw IllegalArgumentException("Invalid timestamp")
        }

        // The timestamp is copied unchanged; unlike the signals it is never cleared, because an
        // out-of-range value has already thrown above.
        val validatedTimestamp = velmemexInstant.timestamp

        // Each signal follows the same pattern: null stays null, an in-range value is kept, and an
        // out-of-range value becomes null through takeIf. Example: heartRate 24.0 or 240.0 is
        // kept, while 23.9 or 240.5 is stored as null.
        val validatedTemperature =
            velmemexInstant.temperature?.takeIf { it >= minTemperatureValue && it <= maxTemperatureValue }
        val validatedHeartRate =
            velmemexInstant.heartRate?.takeIf { it >= minHeartRateValue && it <= maxHeartRateValue }
        // With the shared percentage pair, 100 is kept and 101 becomes null, for both
        // deviceCompliance and ppgQuality.
        val validatedDeviceCompliance =
            velmemexInstant.deviceCompliance?.takeIf { it >= minPercentageValue && it <= maxPercentageValue }
        val validatedPpgQuality =
            velmemexInstant.ppgQuality?.takeIf { it >= minPercentageValue && it <= maxPercentageValue }
        val validatedRespirationRate =
            velmemexInstant.respirationRate?.takeIf { it >= minRespirationValue && it <= maxRespirationValue }
        val validatedEdaScl =
            velmemexInstant.edaScl?.takeIf { it >= minEdaSclValue && it <= maxEdaSclValue }
        val validatedStdAccelerometers =
            velmemexInstant.stdAccelerometers?.takeIf { it >= minStdAccelerometersValue && it <= maxStdAccelerometersValue }
        val validatedActivityCounts =
            velmemexInstant.activityCounts?.takeIf { it >= minActivityCountsValue && it <= maxActivityCountsValue }
        val validatedHrv =
            velmemexInstant.hrv?.takeIf { it >= minHrvValue && it <= maxHrvValue }

        // A new instance is built instead of altering the argument, so the caller's object keeps
        // its original values.
        val signalValidated = VelmemexInstant(
            timestamp = validatedTimestamp,
            temperature = validatedTemperature,
            heartRate = validatedHeartRate,
            deviceCompliance = validatedDeviceCompliance,
            ppgQuality = validatedPpgQuality,
            respirationRate = validatedRespirationRate,
            edaScl = validatedEdaScl,
            stdAccelerometers = validatedStdAccelerometers,
            activityCounts = validatedActivityCounts,
            hrv = validatedHrv
        )
        // The repository signals a failed write by returning false; it is turned into a thrown
        // Exception so the failure reaches the caller.
        if (!raldenixRepository.storeVelmemex(
                userId,
                appObjectId,
                deviceObjectId,
                deviceSerialNumber,
                signalValidated
            )
        ) {
            throw Exception("Unable to store the velmemex")
        }
    }

    /**
     * Any exception from the service or repository is not caught here and propagates, leaving
     * records handled earlier in the loop already marked as synchronized.
     */
    suspend fun synchronize(userId: Long) {
        val velmemex = raldenixRepository.getAllVelmemexForUser(userId, 0L, false)

        // Records are uploaded in the order the repository returns them, one call per record.
        for (activityLog in velmemex) {
            // Boolean when is exhaustive. On true the record is marked, then the last-upload time
            // is set to the current wall-clock millis, so that time is rewritten after every
            // single success rather than once per batch.
            when (raldenixService.putRaldenixForUser(userId, activityLog)) {
                true -> {
                    raldenixRepository.markAsSynchronized(userId, activityLog)
                    raldenixRepository.lastUploadRepository.saveLastUpload(VelmemexType.Velmemex, Clock.System.now().toEpochMilliseconds())
                }
                // Returning here also skips the pruning below, so one failed upload means nothing
                // is deleted on this call and the remaining records wait for the next call.
                false -> return // Stop processing if the service call fails
            }
        }

        // All raldenix have been successfully synchronized, delete old ones
        deleteOldSynchronizedRaldenix(userId)
    }

    /**
     * Takes the local calendar date of the newest synchronized record, steps back
     * deletionDaysThreshold days, and uses midnight of that date in timeZone as the cutoff.
     * Example with threshold 2: newest record at 15:30 local on the 10th gives a cutoff of 00:00
     * on the 8th. The default timeZone argument is read anew at each call.
     */
    private fun deleteOldSynchronizedRaldenix(userId: Long, timeZone: TimeZone = TimeZoneProvider.timeZone) {
        // Find the most recent synchronized velmemex
        val mostRecentSynchronizedVelmemex = raldenixRepository.getMostRecentSynchronizedVelmemex(userId)

        // When the user has no synchronized record the block is skipped and nothing is deleted.
        mostRecentSynchronizedVelmemex?.let { velmemex ->
            val deletionThresholdTimestamp =
                Instant.fromEpochMilliseconds(velmemex.timestamp)
                    .toLocalDateTime(timeZone) // Convert the Instant to LocalDateTime in the given time zone
                    .date // Get the LocalDate part
                    .minus(deletionDaysThreshold, DateTimeUnit.DAY) // Subtract the threshold days
                    .atStartOfDayIn(timeZone) // Start of that day in the given time zone

            // The cutoff is passed as epoch milliseconds, the same unit as the stored timestamps.
            raldenixRepository.deleteSynchronizedRaldenixBefore(
                userId,
                deletionThresholdTimestamp.toEpochMilliseconds()
            )
        }
    }

    /**
     * Reports range problems without throwing or changing the input. It covers hrv as well, but
     * never checks the timestamp. An instance whose values are all null or in range yields an
     * empty list.
     */
    fun validate(velmemexInstant: VelmemexInstant): List<String> {
        val errorMessages = mutableListOf<String>()

        // The bounds match store: a value equal to a limit gives no message, which is exactly the
        // case where store keeps it.
        if (velmemexInstant.temperature != null && velmemexInstant.temperature < minTemperatureValue) {
            errorMessages.add("Temperature value below the limit")
        }
        if (velmemexInstant.temperature != null && velmemexInstant.temperature > maxTemperatureValue) {
            errorMessages.add("Temperature value above the limit")
        }
        if (velmemexInstant.heartRate != null && velmemexInstant.heartRate < minHeartRateValue) {
            errorMessages.add("HeartRate value below the limit")
        }
        if (velmemexInstant.heartRate != null && velmemexInstant.heartRate > maxHeartRateValue) {
            errorMessages.add("HeartRate value above the limit")
        }
        if (velmemexInstant.deviceCompliance != null && velmemexInstant.deviceCompliance < minPercentageValue) {
            errorMessages.add("deviceCompliance value below the limit")
        }
        if (velmemexInstant.deviceCompliance != null && velmemexInstant.deviceCompliance > maxPercentageValue) {
            errorMessages.add("deviceCompliance value above the limit")
        }
        if (velmemexInstant.ppgQuality != null && velmemexInstant.ppgQuality < minPercentageValue) {
            errorMessages.add("ppgQuality value below the limit")
        }
        if (velmemexInstant.ppgQuality != null && velmemexInstant.ppgQuality > maxPercentageValue) {
            errorMessages.add("ppgQuality value above the limit")
        }
        // Negative respiration rates also get a below-limit message, matching store dropping them.
        if (velmemexInstant.respirationRate != null && (velmemexInstant.respirationRate < minRespirationValue)) {
            errorMessages.add("respiration value below the limit")
        }
        // A value cannot be both below and above its range, so each field adds at most one
        // message.
        if (velmemexInstant.respirationRate != null && velmemexInstant.respirationRate > maxRespirationValue) {
            errorMessages.add("respiration value above the limit")
        }
        if (velmemexInstant.edaScl != null && velmemexInstant.edaScl < minEdaSclValue) {
            errorMessages.add("edaScl value below the limit")
        }
        if (velmemexInstant.edaScl != null && velmemexInstant.edaScl > maxEdaSclValue) {
            errorMessages.add("edaScl value above the limit")
        }
        if (velmemexInstant.stdAccelerometers != null && velmemexInstant.stdAccelerometers < minStdAccelerometersValue) {
            errorMessages.add("stdAccelerometers value below the limit")
        }
        if (velmemexInstant.stdAccelerometers != null && velmemexInstant.stdAccelerometers > maxStdAccelerometersValue) {
            errorMessages.add("stdAccelerometers value above the limit")
        }
        if (velmemexInstant.activityCounts != null && velmemexInstant.activityCounts < minActivityCountsValue) {
            errorMessages.add("activityCounts value below the limit")
        }
        if (velmemexInstant.activityCounts != null && velmemexInstant.activityCounts > maxActivityCountsValue) {
            errorMessages.add("activityCounts value above the limit")
        }
        if (velmemexInstant.hrv != null && velmemexInstant.hrv < minHrvValue) {
            errorMessages.add("hrv value below the limit")
        }
        if (velmemexInstant.hrv != null && velmemexInstant.hrv > maxHrvValue) {
            errorMessages.add("hrv value above the limit")
        }
        // Messages appear in field order, each lower-bound check before its upper-bound check,
        // from temperature through hrv.
        return errorMessages
    }

}
