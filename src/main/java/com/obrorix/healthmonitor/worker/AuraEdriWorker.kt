/*
 * A background job that runs only when the "edri_user_display" flag is on. It fetches the user's
 * EDRI records for yesterday through today, keeps the one with the latest day, and compares it
 * with the day and risk level stored in AppStorage. When either differs, it notifies for high or
 * low risk only, then stores the new pair so the same record does not notify again on a later run.
 */
package com.obrorix.healthmonitor.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.aura.model.AuraEdriRecord
import app.aura.edri.repository.AuraEdriRepository
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.model.AuraRisk
import com.obrorix.healthmonitor.storage.AppStorage
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AuraEdriWorker (context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {
    private val dispatcherProvider: DispatcherProvider by inject()
    private val auraEdriRepository: AuraEdriRepository by inject()
    private val featureFlagManager: FeatureFlagManager by inject()
    private val appStorage: AppStorage by inject()
    private val notificationAgent: NotificationAgent by inject()

    companion object {
        // Returns null when there is no stored user id or when the API returns no records, since
        // maxByOrNull yields null on an empty list.
        suspend fun getMostRecentAuraEdri(
            appStorage: AppStorage,
            auraEdriRepository: AuraEdriRepository
        ): AuraEdriRecord? {
            // Fetch the records from yesterday to today and pick the one with the latest day
            val userId = appStorage.userId ?: return null
            val now = ZonedDateTime.now()
            // The range spans two calendar days in the device zone, both formatted as yyyy-MM-dd
            // strings.
            val ydaDay = ZonedDateTime.now().minus(1, ChronoUnit.DAYS)
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val startDate = formatter.format(ydaDay)
            val endDate = formatter.format(now)
            // This is the device's current UTC offset, so UTC+2 gives 7200 and UTC-5 gives -18000.
            val timezoneOffsetSeconds = ZonedDateTime.now().offset.totalSeconds

            val edriRecords =
                auraEdriRepository.fetchAuraEdriByUserFromApi(userId, startDate, endDate, timezoneOffsetSeconds)

            // Each day string is parsed with the same pattern; one that does not match throws, and
            // doWork turns that into a failure.
            return edriRecords.maxByOrNull { LocalDate.parse(it.day, formatter) }
        }
    }

    override suspend fun doWork(): Result {
        // Both the network fetch and the storage access run on the IO dispatcher.
        return withContext(dispatcherProvider.io()) {

            // Feature not enabled for this user, nothing to do
            if (!featureFlagManager.hasFeatureEnabled("edri_user_display")) {
                // A disabled flag ends the run as a success without fetching.
                Result.success()
            } else {
                // Get the most recent EDRI record
                val latestRecord: AuraEdriRecord?
                try {
                    latestRecord = getMostRecentAuraEdri(appStorage, auraEdriRepository)
                } catch (e: Exception) {
                    LoggerUtils.logError("AuraEdriWorker - failed", e)
                    // Any fetch or parse error ends the run before stored values are compared or
                    // changed.
                    return@withContext Result.failure()
                }

                try {

                    // If a record exists and the day or riskLevel has changed, send notification
                    if (latestRecord != null &&
                        (
                                (appStorage.lastAuraEdriDay != latestRecord.day) ||
                                        (appStorage.lastAuraEdriRisk != latestRecord.riskLevel)
                                )
                    ) {
                        // Send notification if aura is high or low
                        val risk = AuraRisk.fromId(latestRecord.riskLevel)
                        // Any risk other than HIGH_RISK or LOW_RISK is still saved below but sends
                        // nothing.
                        val sendNotification = when (risk) {
                            AuraRisk.HIGH_RISK -> true
                            AuraRisk.LOW_RISK -> true
                            else -> false
                        }
                        if (sendNotification) {
                            notificationAgent.notifyAuraEdri()
                        }

                        // Save both values
                        appStorage.lastAuraEdriDay = latestRecord.day
                        appStorage.lastAuraEdriRisk = latestRecord.riskLevel
                    }
                    Result.success()
                } catch (e: Exception) {
                    LoggerUtils.logError("AuraEdriWorker - failed", e)
                    Result.failure()
                }
            }
        }
    }

}
