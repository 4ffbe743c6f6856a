/*
 * Keeps app and account state in the "Empaprefs" SharedPreferences file, with user and enrollment
 * objects stored as JSON. Most properties read and write preferences directly. User, enrollment,
 * token and the two Aura EDRI values also keep an in-memory backing field. Reading or setting a
 * user creates the per-user preferences object on demand and pushes the user ID to Crashlytics.
 * clear wipes the preferences and cached fields and resets the Crashlytics user ID.
 */
package app.upload

import android.content.Context
import com.obrorix.common.Storage
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embrace.datamodel.User
import com.obrorix.embrace.datamodel.research.Enrollment
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.UserPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.serialization.json.Json

class SharedPreferencesStorage(
    private val context: Context
) : Storage, AppStorage {
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val preferences = context.getSharedPreferences("Empaprefs", 0)
    /**
     * Unknown keys are ignored, so stored user or enrollment JSON with extra fields still decodes.
     */
    private val jsonFormat = Json {
        ignoreUnknownKeys = true
    }

    /**
     * At construction, sends the saved user's ID to Crashlytics if a user is stored.
     */
    init {
        syncCrashlyticsUserId()
    }

    fun resetCrashlyticsUserId() {
        FirebaseCrashlytics.getInstance().setUserId("")
    }

    /**
     * Replaces any existing per-user preferences; inside this class it is only called while
     * userPreferences is null.
     */
    fun initUserPreferences(userId: Long) {
        userPreferences = SharedPrefsUserPreferences(context, userId)
    }

    /**
     * Does nothing when no user is stored, which leaves the Crashlytics user ID unchanged.
     */
    fun syncCrashlyticsUserId() {
        userId?.let {
            FirebaseCrashlytics.getInstance().setUserId(it.toString())
        }
    }

    override var appCloudId: String?
        get() = preferences.getString("appCloudId", null)
        set(value) = preferences.edit().putString("appCloudId", value).apply()

    /** The user related with the active account. */
    override var user: User? = null
        get() = preferences.getString(KEY_USER, null)?.let { json ->
            jsonFormat.decodeFromString(User.serializer(), json)
                ?.also {
                    // The getter always decodes the stored JSON rather than returning the cached
                    // field. The first decoded user creates userPreferences for that user's ID.
                    if (userPreferences == null) initUserPreferences(it.id)
                }
                .also { field = it }
        }
        set(value) {
            // Setting null clears only the cached field; the stored JSON stays, so the getter
            // still returns the saved user until clear wipes preferences.
            if (value == null) {
                field = null
                return
            }

            val json = jsonFormat.encodeToString(User.serializer(), value)
            preferences.edit().putString(KEY_USER, json).apply()
            field = value

            // userId is derived from user, so this re-reads the JSON that apply has just placed in
            // memory.
            syncCrashlyticsUserId()

            // Per-user preferences are created only when none exist; an existing object is kept
            // even if value.id differs.
            if (field != null && userPreferences == null) initUserPreferences(value.id)
        }

    override var darkMode: Boolean
        get() = preferences.getBoolean("darkMode", false)
        set(value) = preferences.edit().putBoolean("darkMode", value).apply()

    override var deviceAddress: String?
        get() = preferences.getString(KEY_DEVICE_ADDRESS, null)
        set(value) = preferences.edit().putString(KEY_DEVICE_ADDRESS, value).apply()

    override var deviceCloudId: String?
        get() = preferences.getString("deviceCloudId", null)
        set(value) = preferences.edit().putString("deviceCloudId", value).apply()

    /**
     * -1 means no device ID has been saved.
     */
    override var deviceId: Long
        get() = preferences.getLong(KEY_DEVICE_ID, -1L)
        set(value) = preferences.edit().putLong(KEY_DEVICE_ID, value).apply()

    override var deviceSerialNumber: String?
        get() = preferences.getString(KEY_DEVICE_SERIAL_NUMBER, null)
        set(value) = preferences.edit().putString(KEY_DEVICE_SERIAL_NUMBER, value).apply()

    override var enrollment: Enrollment? = null
        get() {
            // A decode failure is logged and yields null, leaving the cache unchanged; a
            // successful decode refreshes the cache.
            return preferences.getString("ENROLLMENT", null)?.let { json ->
                try {
                    jsonFormat.decodeFromString(Enrollment.serializer(), json)
                        .also { field = it }
                } catch (e: Exception) {
                    LoggerUtils.logException(e)
                    null
                }
            }
        }
        set(value) {
            if (value == null) {
                field = null
                return
            }

            val json = jsonFormat.encodeToString(Enrollment.serializer(), value)
            preferences.edit().putString("ENROLLMENT", json).apply()
            field = value
        }

    /**
     * A missing key yields a new, empty set.
     */
    override var featureFlags: Set<String>
        get() = preferences.getStringSet(KEY_FEATURE_FLAGS, null) ?: linkedSetOf()
        set(value) = preferences.edit().putStringSet(KEY_FEATURE_FLAGS, value).apply()

    /**
     * A missing key falls back to MASTER's raw value before it is converted back to the enum.
     */
    override var firmwareDistributionStage: FirmwareDistributionStage
        get() = preferences.getString(
            KEY_FIRMWARE_DISTRIBUTION_STAGE, FirmwareDistributionStage.MASTER.rawValue
        )
            .let { FirmwareDistributionStage.fromRawValue(it!!) }
        set(value) = preferences.edit().putString(
            KEY_FIRMWARE_DISTRIBUTION_STAGE, value.rawValue
        ).apply()

    override var lastAuraEdriRisk: Int? = null
        get() {
            // Preferences are read only while the cache is null. A missing key yields -1, which is
            // then cached, so this getter never returns null.
            if (field == null) {
                field = preferences.getInt(KEY_LAST_AURA_EDRI_RISK, -1)
            }
            return field
        }
        set(value) {
            // Null clears only the cache, so the next read reloads the stored value.
            if (value == null) {
                field = null
                return
            }

            field = value

            preferences.edit().putInt(KEY_LAST_AURA_EDRI_RISK, value).apply()
        }

    override var lastAuraEdriDay: String? = null
        get() {
            // A missing key leaves the cache null, so every read queries preferences again until a
            // day is stored.
            if (field == null) {
                field = preferences.getString(KEY_LAST_AURA_EDRI_DAY, null)
            }
            return field
        }
        set(value) {
            // As with the risk value, null clears only the cache.
            if (value == null) {
                field = null
                return
            }

            field = value

            preferences.edit().putString(KEY_LAST_AURA_EDRI_DAY, value).apply()
        }

    override var lastDspData: Long
        get() = preferences.getLong("lastDspData", 0)
        set(value) = preferences.edit().putLong("lastDspData", value).apply()

    override var lastFeatureFlagsRequest: Long
        get() = preferences.getLong("lastFeatureFlagsRequest", 0)
        set(value) = preferences.edit().putLong("lastFeatureFlagsRequest", value).apply()

    /**
     * With no stored value, this reports the current time, as if a connection had just occurred.
     */
    override var lastInternetConnection: Long
        get() = preferences.getLong("lastInternetConnection", System.currentTimeMillis())
        set(value) = preferences
            .edit()
            .putLong("lastInternetConnection", value)
            .apply()

    override var lastUpload: Long
        get() = preferences.getLong(KEY_LAST_UPLOAD, 0L)
        set(value) = preferences.edit().putLong(KEY_LAST_UPLOAD, value).apply()

    override var onboardingPerformed: Boolean
        get() = preferences.getBoolean("ONBOARDING_PERFORMED_E4", false)
        set(value) = preferences.edit().putBoolean("ONBOARDING_PERFORMED_E4", value).apply()

    /**
     * Kept only in memory and reset to false by clear.
     */
    override var outdated = false

    override var refreshToken: String?
        get() = preferences.getString(KEY_REFRESH_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_REFRESH_TOKEN, value).apply()

    override var token: String? = null
        get() {
            // Cached after the first non-null read from preferences.
            if (field == null) field = preferences.getString(KEY_JWT_TOKEN, null)
            return field
        }
        set(value) {
            field = value
            // Unlike the other cached setters, null is written through here, and putString with
            // null removes the stored token.
            preferences.edit().putString(KEY_JWT_TOKEN, value).apply()
        }

    /**
     * Derived from user on every read; the setter ignores its argument.
     */
    override var userId: Long?
        get() = user?.id
        set(value) {}

    /**
     * Created by initUserPreferences and dropped by clear.
     */
    override var userPreferences: UserPreferences? = null

    /**
     * Defaults to true when the key has never been set.
     */
    override var isFirmwareUpgradeEnabled: Boolean
        get() = preferences.getBoolean(KEY_FIRMWARE_UPGRADE_ENABLED, true)
        set(value) = preferences.edit().putBoolean(KEY_FIRMWARE_UPGRADE_ENABLED, value).apply()

    /**
     * Preferences are wiped before user and token are nulled, so resetting those cached fields
     * cannot leave stale stored values behind. The token setter then only removes a key that is
     * already gone.
     */
    override fun clear() {
        outdated = false

        removeCurrentDevice()
        preferences.edit().clear().apply()

        userPreferences = null
        user = null
        token = null

        resetCrashlyticsUserId()
    }

    /**
     * Removes only the address and serial number; deviceId and deviceCloudId stay.
     */
    override fun removeCurrentDevice() {
        preferences
            .edit()
            .remove(KEY_DEVICE_ADDRESS)
            .remove(KEY_DEVICE_SERIAL_NUMBER)
            .apply()
    }

    /**
     * Each setter issues its own apply, so the two keys are written in separate edits.
     */
    override fun saveCurrentDevice(address: String, serialNumber: String) {
        deviceAddress = address
        deviceSerialNumber = serialNumber
    }

    companion object {
        private const val KEY_DEVICE_ADDRESS = "DEVICE_ADDRESS"

        private const val KEY_DEVICE_ID = "DEVICE_ID"

        private const val KEY_DEVICE_SERIAL_NUMBER = "DEVICE_SERIAL_NUMBER"

        private const val KEY_FEATURE_FLAGS = "FEATURE_FLAGS"

        private const val KEY_FIRMWARE_DISTRIBUTION_STAGE = "FIRMWARE_DISTRIBUTION_STAGE"

        private val KEY_FIRMWARE_UPGRADE_ENABLED = "FIRMWARE_UPGRADE_ENABLED"

        private const val KEY_JWT_TOKEN = "JWT_TOKEN"

        private const val KEY_LAST_UPLOAD = "LAST_UPLOAD"

        private const val KEY_LAST_AURA_EDRI_RISK = "LAST_AURA_EDRI_RISK"

        private const val KEY_LAST_AURA_EDRI_DAY = "LAST_AURA_EDRI_DAY"

        private const val KEY_REFRESH_TOKEN = "REFRESH_TOKEN"

        private const val KEY_USER = "USER"
    }
}
