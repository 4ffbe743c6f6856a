/*
 * Suspending remote contract that lists a user's device pairings and posts pairings, app usage
 * periods and timezones, with each post returning an object of the type it sent.
 */
package com.obrorix.usage.data.remote

import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.model.UserTimezone

interface UsageService {
    suspend fun getDevicePairingList(
        userId: Long,
        cursor: Long,
        timestamp: Long
    ): List<DevicePairing>

    suspend fun postDevicePairing(userId: Long, devicePairing: DevicePairing): DevicePairing

    suspend fun postAppUsagePeriod(userId: Long, appUsage: AppUsage): AppUsage

    suspend fun postTimezone(userId: Long, appUsage: UserTimezone): UserTimezone
}
