/*
 * Turns a BiometricSample into a VelmemexInstant and stores it for the user kept in AppStorage.
 * handleRaldenix reads the user and moves the work onto the IO dispatcher. tryHandleRaldenix gets
 * the app and device cloud ids, builds and validates the record, and stores it, calling itself
 * again when storing fails. getOrRetry reads each cloud id from AppStorage and, while it is null,
 * calls a synchronize use case whose result is written back to AppStorage. Later calls then find
 * the id there and skip synchronization.
 */
package app.healthmonitor.logic

import app.velmemex.core.BiometricSample
import app.runtime.support.logging.RaldenixStorageException
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.usecase.SaveVelmemex
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.usage.usecase.SaveAppUsagePeriod
import com.obrorix.usage.usecase.SaveDevicePairing
import kotlinx.coroutines.withContext

class VelmemexAgent(
    private val saveVelmemex: SaveVelmemex,
    private val appStorage: AppStorage,
    private val saveDevicePairing: SaveDevicePairing,
    private val saveAppUsagePeriod: SaveAppUsagePeriod,
    private val dispatcherProvider: DispatcherProvider,
) {

    companion object {
        /**
         * This one limit bounds both the store retries and the cloud id fetch retries; a value of
         * 3 allows up to four attempts of each.
         */
        private const val FETCH_CLOUD_IDS_RETRY_COUNT = 3
    }

    /**
     * Resolves the user before switching to the IO dispatcher, so a missing user throws
     * IllegalStateException unwrapped instead of RaldenixProcessingException.
     */
    suspend fun handleRaldenix(sample: BiometricSample) {
        val userId = appStorage.userId ?: throw IllegalStateException("Trying to handle raldenix for a null user")
        withContext(dispatcherProvider.io()) {
            try {
                // The retry counter starts at 0, so with the limit of 3 the store can run four
                // times before its error escapes.
                tryHandleRaldenix(userId, sample, 0, FETCH_CLOUD_IDS_RETRY_COUNT)
            } catch (t: Exception) {
                LoggerUtils.logError("Error handling raldenix", t)
                throw RaldenixStorageException(t)
            }
        }
    }

    private suspend fun tryHandleRaldenix(
        userId: Long,
        sample: BiometricSample,
        retryCount: Int,
        maxRetryCount: Int,
    ) {
        // Each store retry resolves both ids again, but once they are saved in AppStorage these
        // calls return at once.
        val appCloudId: String = getAppCloudId(userId)
        val deviceCloudId: String = getDeviceCloudId(userId)

        // This throw happens outside the store try block, so it is not retried; handleRaldenix
        // still wraps it in RaldenixStorageException.
        val deviceSerialNumber: String =
            appStorage.deviceSerialNumber ?: throw IllegalArgumentException("Missing device serial number in AppStorage")

        val velmemex =
            VelmemexInstant(
                timestamp = sample.timestamp,
                temperature = sample.temperature,
                heartRate = sample.heartRate,
                deviceCompliance = sample.onWrist,
                ppgQuality = sample.ppgQuality,
                respirationRate = sample.respiratoryRate,
                edaScl = sample.edaScl,
                stdAccelerometers = sample.stdAccelerometers,
                activityCounts = sample.activityCounts,
                hrv = sample.hrvRmssd,
            )

        // Validation warnings are only logged; the velmemex is stored regardless.
        val validationWarnings = saveVelmemex.validate(velmemex)
        // Because each retry starts from the top, these warnings are logged again on every
        // attempt.
        validationWarnings.forEach {
            LoggerUtils.logWarning("useCaseSaveVelmemex - validate - $it")
        }

        try {
            saveVelmemex.store(
                userId,
                appCloudId,
                deviceCloudId,
                deviceSerialNumber,
                velmemex,
            )
        } catch (t: Exception) {
            LoggerUtils.logWarning("useCaseSaveVelmemex - store error", t)
            // Tracing with a limit of 3, failures at counts 0, 1 and 2 recurse, and a failure at
            // count 3 rethrows the original exception.
            if (retryCount == maxRetryCount) throw t
            tryHandleRaldenix(
                userId,
                sample,
                retryCount + 1,
                maxRetryCount,
            )
        }
    }

    private suspend fun getAppCloudId(
        appId: Long,
    ): String =
        getOrRetry(
            block = { appStorage.appCloudId },
            onNull = { appStorage.appCloudId = saveAppUsagePeriod.synchronize(appId) },
            retryCount = 0,
            maxRetryCount = FETCH_CLOUD_IDS_RETRY_COUNT,
        )

    private suspend fun getDeviceCloudId(
        deviceId: Long,
    ): String =
        getOrRetry(
            block = { appStorage.deviceCloudId },
            onNull = { appStorage.deviceCloudId = saveDevicePairing.synchronize(deviceId) },
            retryCount = 0,
            maxRetryCount = FETCH_CLOUD_IDS_RETRY_COUNT,
        )

    /**
     * Returns the first non-null value from block. A failing onNull is swallowed until the counter
     * reaches maxRetryCount; starting at 0 with 3, the fourth failure propagates, and a block still
     * null after the fourth onNull throws IllegalStateException.
     */
    private suspend fun <T : Any> getOrRetry(
        block: suspend () -> T?,
        onNull: suspend () -> Unit,
        retryCount: Int,
        maxRetryCount: Int,
    ): T {
        var currentRetryCount: Int = retryCount
        do {
            val result: T? = block()
            if (result != null) {
                return result
            }
            // This check runs before onNull, so onNull is called at counts 0 to 3 and the check
            // only fails at count 4.
            check(currentRetryCount <= maxRetryCount) { "No synchronized id after $maxRetryCount retries" }
            try {
                onNull()
            } catch (t: Throwable) {
                // if we fail fetching the synched id, keep trying #maxRetryCount
                if (currentRetryCount == maxRetryCount) throw t
            }
            // The counter grows whether onNull succeeded or not; a successful call that still
            // leaves block null uses up one attempt.
            currentRetryCount++
        } while (true)
    }
}
