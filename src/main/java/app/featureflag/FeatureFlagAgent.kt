/*
 * Keeps stored feature flags current: fetchFeatureFlagsIfStale allows one request per hour by
 * stamping the request time in storage, updateFeatureFlags calls the API and resets that stamp on
 * error so the next call retries, and storeFeatureFlags saves results only for a user with a
 * non-negative id.
 */
package app.featureflag

import app.healthmonitor.logic.getResult
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.datamodel.User
import com.obrorix.embrace.datamodel.feature.Features
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.ConnectivityMonitor

class FeatureFlagAgent(
    private val embraceApi: EmbraceApi,
    private val appStorage: AppStorage,
    private val connectivityMonitor: ConnectivityMonitor
) {
    init {
        appStorage.user
    }

    /**
     * Returns true without any network call while the last request is under an hour old.
     */
    suspend fun fetchFeatureFlagsIfStale(): Boolean {
        val lastRequest = appStorage.lastFeatureFlagsRequest

        return when {
            // Zero or less means never fetched or last attempt failed; e.g. lastRequest 1_000_000
            // refetches once now reaches 4_600_000. The stamp is written before the request, so
            // calls made meanwhile are skipped.
            lastRequest <= 0L || lastRequest + FEATURE_FLAG_MAX_DELAY <= System.currentTimeMillis() -> {
                appStorage.lastFeatureFlagsRequest = System.currentTimeMillis()
                updateFeatureFlags()
            }
            else -> true
        }
    }

    internal fun storeFeatureFlags(features: Features) {
        val user: User? = appStorage.user
        val id = user?.id

        // With no user or a negative id the existing flags stay untouched; the list becomes a set,
        // so duplicates collapse.
        when {
            id == null -> return
            id < 0L -> return
            else -> {
                appStorage.featureFlags = features.features.toSet()
            }
        }
    }

    internal suspend fun updateFeatureFlags(): Boolean {
        val token = appStorage.token
        val userId = appStorage.userId

        when {
            token == null || userId == null -> return false
            else -> {

                val result = getResult {
                    embraceApi.getFeatureFlag(token, userId)
                }

                val error = result.error

                return when {
                    error != null -> {
                        appStorage.lastFeatureFlagsRequest = 0L

                        LoggerUtils.logError("Unable to retrieve Feature Flags")

                        // Only 5xx errors report the server down; other errors just fail.
                        if (error.code >= 500) {
                            connectivityMonitor.notifyServerDown()
                        }

                        return false
                    }
                    else -> {
                        val data = result.data

                        // A successful call with no body still returns true and keeps the old
                        // flags.
                        if (data != null){
                            storeFeatureFlags(data)
                        }

                        return true
                    }
                }
            }
        }
    }

    private companion object {
        private const val FEATURE_FLAG_MAX_DELAY = 60 * 60 * 1000 // One hour
    }
}
