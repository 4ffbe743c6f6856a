/*
 * Keeps five notification on/off switches for one user in a private SharedPreferences file. Each
 * property reads its key with a default of true and writes it through an editor with apply.
 */
package app.upload

import android.content.Context
import android.content.SharedPreferences
import com.obrorix.healthmonitor.storage.UserPreferences

/**
 * UserPreferences implementation backed by SharedPreferences.
 */
class SharedPrefsUserPreferences(context: Context, private val userId: Long) : UserPreferences {
    companion object {
        /**
         * These key strings name the stored values; renaming one makes its switch read true again
         * until it is set.
         */
        private const val NOTIFICATION_UPDATE = "NOTIFICATION_UPDATE"
        private const val NOTIFICATION_BATTERY = "NOTIFICATION_BATTERY"
        private const val NOTIFICATION_DISCONNECTION = "NOTIFICATION_DISCONNECTION"
        private const val NOTIFICATION_INTERNET = "NOTIFICATION_INTERNET"
        private const val NOTIFICATION_OFF_WRIST = "NOTIFICATION_OFF_WRIST"
    }

    /**
     * The file name includes the user id, so userId 42 uses "Userprefs42" and each user keeps
     * separate switches.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("Userprefs$userId", Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory value at once, so the getter sees it right away, and writes to
     * disk later.
     */
    override var updateNotificationEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATION_UPDATE, true)
        set(enabled) = preferences.edit().putBoolean(NOTIFICATION_UPDATE, enabled).apply()

    override var batteryNotificationEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATION_BATTERY, true)
        set(enabled) = preferences.edit().putBoolean(NOTIFICATION_BATTERY, enabled).apply()

    override var disconnectionNotificationEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATION_DISCONNECTION, true)
        set(enabled) = preferences.edit().putBoolean(NOTIFICATION_DISCONNECTION, enabled).apply()

    override var internetNotificationEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATION_INTERNET, true)
        set(enabled) = preferences.edit().putBoolean(NOTIFICATION_INTERNET, enabled).apply()

    override var offWristNotificationEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATION_OFF_WRIST, true)
        set(enabled) = preferences.edit().putBoolean(NOTIFICATION_OFF_WRIST, enabled).apply()
}
