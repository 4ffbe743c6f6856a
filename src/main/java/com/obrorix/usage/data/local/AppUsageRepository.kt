/*
 * Keeps one AppUsage per user as JSON in a settings store named after the class, keyed by the user
 * id as a string. Each save replaces the previous value.
 */
package com.obrorix.usage.data.local

import com.obrorix.usage.data.model.AppUsage

import kotlinx.serialization.json.Json

class AppUsageRepository {
    /**
     * Null when SettingsFactory.createFactory has not run before this repository is built. Reads
     * then return null and saves are dropped without error.
     */
    private val settings = SettingsFactory.factory?.create("AppUsageRepository")
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun getLatestForUserId(userId: Long): AppUsage? {
        val jsonString = settings?.getStringOrNull(userId.toString())
        return if (jsonString != null) {
            // Extra keys in the stored JSON are ignored, but malformed JSON throws from
            // decodeFromString.
            json.decodeFromString(AppUsage.serializer(), jsonString)
        } else null
    }

    fun saveAppUsagePeriod(userId: Long, appUsage: AppUsage) {
        val jsonString = json.encodeToString(AppUsage.serializer(), appUsage)
        settings?.let {
            it.putString(userId.toString(), jsonString)
        }
    }
}
