/*
 * Backs the remote-config contract with the Firebase Remote Config singleton. Construction sets a
 * one-hour minimum fetch interval, registers XML defaults and starts a fetch-and-activate without
 * waiting for it. Getters read the activated values, and updateConfig awaits a further fetch,
 * logging instead of throwing on failure.
 */
package app.config.remote

import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.config.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.tasks.await

class FirebaseRemoteConfigManager : RemoteConfigManager {
    companion object {
        const val ANDROID_BUILD = "ANDROID_BUILD"
        const val EOL_STEP_DAYS = "EOL_STEP_DAYS"
    }

    override fun getCurrentBuild(): Int {
        // Hard-coded build number; unlike the other getters, it never reads remote config.
        return 21091314
    }

    override fun getLatestBuild(): String {
        return FirebaseRemoteConfig.getInstance().getString(ANDROID_BUILD)
    }

    override fun getEolStepDays(): Int {
        // Remote config returns a long, and toInt keeps only its low 32 bits when the value is out
        // of Int range.
        return FirebaseRemoteConfig.getInstance().getLong(EOL_STEP_DAYS).toInt()
    }


    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetchAndActivate()
    }

    override suspend fun updateConfig() {
        LoggerUtils.logDebug("RemoteConfig - updateConfig")
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        try {
            // await suspends until the task finishes and rethrows its failure, so the catch below
            // receives it.
            firebaseRemoteConfig.fetchAndActivate().await()
        } catch (e: Exception) {
            LoggerUtils.logError("Unable to retrieve Remote Configuration", e)
        }
    }

}
