/*
 * Keeps app usage periods in the local repository and posts the latest one to the remote service.
 * A non-null id on the stored record marks it as already synced.
 */
package com.obrorix.usage.usecase

import com.obrorix.usage.data.local.AppUsageRepository
import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.remote.UsageService

class SaveAppUsagePeriod(
    private val appUsageRepository: AppUsageRepository,
    private val usageService: UsageService,
) {
    /**
     * Retrieves the latest stored [AppUsage] for the [userId]
     */
    fun loadLastAppUsage(userId: Long): AppUsage? =
        appUsageRepository.getLatestForUserId(userId)

    fun store(
        userId: Long,
        appUsage: AppUsage
    ) {
        val previousApp = appUsageRepository.getLatestForUserId(userId)

        // Writes only when the usage is not equal to the latest stored one, so storing the same
        // period twice adds no duplicate.
        if (previousApp == null || appUsage != previousApp) {
            appUsageRepository.saveAppUsagePeriod(userId, appUsage)
        }
    }

    @Throws(Exception::class)
    suspend fun storeAndSync(userId: Long, usage: AppUsage): String? {
        store(userId, usage)
        return synchronize(userId)
    }

    @Throws(Exception::class)
    suspend fun synchronize(
        userId: Long,
    ): String? {
        val usageToSync = appUsageRepository.getLatestForUserId(userId)

        return usageToSync?.let { usage ->
            if (usage.id != null) {
                usage.id
            } else {
                // The posted result is saved back so that, once it is the latest record, its id
                // stops further posts. If nothing is stored, the method returns null.
                val syncedUsage = usageService.postAppUsagePeriod(userId, usage)

                appUsageRepository.saveAppUsagePeriod(userId, syncedUsage)
                syncedUsage.id
            }
        }
    }
}
