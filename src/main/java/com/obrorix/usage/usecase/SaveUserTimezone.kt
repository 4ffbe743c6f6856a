package com.obrorix.usage.usecase

import com.obrorix.usage.data.local.TimezoneRepository
import com.obrorix.usage.data.model.UserTimezone
import com.obrorix.usage.data.remote.UsageService

/**
 * Keeps the latest [UserTimezone] of a user and posts it once to the usage service, as
 * [SaveAppUsagePeriod] does for app usage.
 */
class SaveUserTimezone(
    private val timezoneRepository: TimezoneRepository,
    private val usageService: UsageService,
) {
    fun store(userId: Long, userTimezone: UserTimezone) {
        val previousTimezone = timezoneRepository.getLatestForUserId(userId)

        if (previousTimezone == null || userTimezone != previousTimezone) {
            timezoneRepository.saveUserTimezone(userId, userTimezone)
        }
    }

    @Throws(Exception::class)
    suspend fun storeAndSync(userId: Long, userTimezone: UserTimezone): String? {
        store(userId, userTimezone)
        return synchronize(userId)
    }

    /**
     * Returns the id of the latest stored timezone, posting it first when it has none yet; null
     * when nothing is stored.
     */
    @Throws(Exception::class)
    suspend fun synchronize(userId: Long): String? {
        val timezoneToSync = timezoneRepository.getLatestForUserId(userId)

        return timezoneToSync?.let { timezone ->
            if (timezone.id != null) {
                timezone.id
            } else {
                val syncedTimezone = usageService.postTimezone(userId, timezone)
                timezoneRepository.saveUserTimezone(userId, syncedTimezone)
                syncedTimezone.id
            }
        }
    }
}
