/*
 * Records the device's current time zone for the stored user and hands it to the save use case to
 * store and sync. Nothing happens when no user id is stored, and a sync failure is only logged,
 * never rethrown.
 */
package app.healthmonitor.logic

import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.usage.data.model.UserTimezone
import com.obrorix.usage.usecase.SaveUserTimezone
import java.time.ZoneId
import java.time.ZonedDateTime

class TimezoneAgent(
    private val saveUserTimezone: SaveUserTimezone,
    private val storage: AppStorage,
    private val timestampAgent: TimestampAgent
) {
    suspend fun checkTimezone() {
        val userId = storage.userId ?: return
        val currentTimezone = ZoneId.systemDefault().id
        // The offset is in whole seconds from UTC for the system zone at this moment, for example
        // 19800 for a zone at UTC+5:30, so it follows daylight saving shifts.
        val offsetSeconds = ZonedDateTime.now().offset.totalSeconds
        val timestamp = timestampAgent.timestampInMillis
        val timezone = UserTimezone(
            userId = userId,
            timestamp = timestamp,
            timezone = currentTimezone,
            offset = offsetSeconds,
            metadata = emptyMap()
        )
        try {
            val syncedTimezone = saveUserTimezone.storeAndSync(userId, timezone)
            LoggerUtils.logDebug("User Timezone saved: $syncedTimezone")
        } catch (e: Exception) {
            LoggerUtils.logError("Unable to sync User Timezone", e)
        }
    }
}
