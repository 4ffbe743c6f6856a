/*
 * Stores each user's timezone as JSON in its own settings store, keyed by the user id string. It
 * returns null when nothing is stored or no settings factory was created.
 */
package com.obrorix.usage.data.local

import com.obrorix.usage.data.model.UserTimezone

import kotlinx.serialization.json.Json

class TimezoneRepository {
    private val settings = SettingsFactory.factory?.create("TimezoneRepository")
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun getLatestForUserId(userId: Long): UserTimezone? {
        val jsonString = settings?.getStringOrNull(userId.toString())
        return if (jsonString != null) {
            json.decodeFromString(UserTimezone.serializer(), jsonString)
        } else null
    }

    /**
     * Replaces any timezone already stored for the user. Without a settings store the value is
     * dropped without error.
     */
    fun saveUserTimezone(userId: Long, userTimezone: UserTimezone) {
        val jsonString = json.encodeToString(UserTimezone.serializer(), userTimezone)
        settings?.let {
            it.putString(userId.toString(), jsonString)
        }
    }
}
