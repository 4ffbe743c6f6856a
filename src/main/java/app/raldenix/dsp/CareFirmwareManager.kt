/*
 * Checks a remote service for newer firmware and downloads it, publishing the image and a busy
 * flag as LiveData. A call first claims the busy flag on the main thread and then skips the
 * network if the last check is under four hours old. It asks for the latest firmware for the
 * device's serial number, hardware id and stored distribution stage. If a release is returned, it
 * downloads that image. The result is posted back on the main thread.
 */
package app.raldenix.dsp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.model.FirmwareVersion
import com.obrorix.firmwareupgrade.api.FirmwareDataSource
import com.obrorix.firmwareupgrade.model.LatestFirmwareRequest
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import com.obrorix.healthmonitor.storage.AppStorage
import io.ktor.client.features.ResponseException
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CareFirmwareManager(
    private val firmwareDataSource: FirmwareDataSource,
    private val authTokenProvider: AuthTokenProvider,
    private val appStorage: AppStorage,
) : FirmwareUpgradeProvider {

    /**
     * Claimed and released only on the main thread, so that checking and setting it can't
     * interleave between callers.
     */
    private val loadingState = MutableLiveData(false)
    override val isLoading: LiveData<Boolean> = loadingState

    /**
     * Null until the first successful latest-firmware request in this instance, so the first check
     * is never skipped.
     */
    private var lastCheckTimeMillis: Long? = null

    /**
     * Only written with a non-null image or by clearLatestImage, so a failed check keeps the
     * previous image.
     */
    private val latestImageState = MutableLiveData<FirmwareImage?>()
    override val latestImage: LiveData<FirmwareImage?> = latestImageState

    /**
     * Reads and writes go straight to AppStorage, and each request sends the current value's
     * rawValue.
     */
    override var stage: FirmwareDistributionStage
        get() = appStorage::firmwareDistributionStage.get()
        set(value) {
            appStorage::firmwareDistributionStage.set(value)
        }

    override suspend fun checkLatestFirmwareImage(
        ignoreCache: Boolean,
        version: FirmwareVersion,
        serialNumber: String,
        hardwareId: String
    ): Boolean {
        // don't proceed if another operation is in already in progress. LiveData values are set on
        // the main thread; the callers run this on IO threads.
        val started = withContext(Dispatchers.Main.immediate) {
            // A second call that arrives while a check runs sees true here and returns false
            // without touching the network.
            if (loadingState.value == true) {
                false
            } else {
                loadingState.value = true
                true
            }
        }
        if (!started) {
            return false
        }

        // Falls back to 0 when there was no earlier check, but the cache test below also requires
        // a non-null time.
        val currentTimeMillis = System.currentTimeMillis()
        val lastCheckTimeMillis = this.lastCheckTimeMillis
        val elapsedTimeMillis = currentTimeMillis - (lastCheckTimeMillis ?: 0L)

        // don't proceed if an update check is not needed, according to the cached caching timeout
        if (ignoreCache.not() && lastCheckTimeMillis != null && elapsedTimeMillis < CHECK_UPDATE_SECONDS * 1000L) {
            // Example: with a check 1 hour ago, elapsed is 3,600,000 ms, below 14,400,000 ms, so
            // the check is skipped and returns false.
            LoggerUtils.logInfo("[checkLatestFirmwareImage] not needed (elapsed: $elapsedTimeMillis)")

            // The busy flag must be released on every exit, or later calls would always return
            // false.
            withContext(Dispatchers.Main.immediate) { loadingState.value = false }
            return false
        }

        val result = tryCheckLatestFirmwareImage(version, serialNumber, hardwareId, 0)

        withContext(Dispatchers.Main.immediate) {
            // Returns true only when an image was obtained; a null result leaves latestImage
            // unchanged.
            if (result != null) {
                latestImageState.value = result
            }

            loadingState.value = false
        }

        return result != null
    }

    /**
     * Retries by recursion only when a call throws. A null response returns right away without
     * retrying. Attempts run from 0 to CONNECTION_ATTEMPTS, so at most 4 requests are made.
     */
    private suspend fun tryCheckLatestFirmwareImage(
        version: FirmwareVersion,
        serialNumber: String,
        hardwareId: String,
        attempt: Int,
    ): FirmwareImage? {
        try {
            return firmwareDataSource.getLatestFirmware(
                LatestFirmwareRequest(
                    serialNumber,
                    hardwareId,
                    stage.rawValue
                )
            ).also {
                // Stamped as soon as the latest-firmware request returns, even when it returns
                // null or the download then fails.
                lastCheckTimeMillis = System.currentTimeMillis()
            }?.let {
                LoggerUtils.logInfo("[checkLatestFirmwareImage] latest Firmware Response: $it")

                val downloadResponse = firmwareDataSource.downloadFirmware(it.url)

                FirmwareImage(
                    version = it.version.parseFirmwareVersion(),
                    changeLog = it.changelog,
                    publishedAt = it.publishedAt,
                    data = downloadResponse.firmwareImage,
                )
            }

        } catch (e: Exception) {

            // A 401 response is passed to the token provider instead of being logged, and the
            // retry still follows.
            if (e is ResponseException && e.response.status == HttpStatusCode.Unauthorized) {
                authTokenProvider.onAuthFailed()

            } else {
                LoggerUtils.logError("[checkLatestFirmwareImage] error", e)
            }
        }

        return if (attempt >= CONNECTION_ATTEMPTS) {
            null
        } else {
            tryCheckLatestFirmwareImage(version, serialNumber, hardwareId, attempt + 1)
        }
    }

    /**
     * Sets the LiveData value directly, so callers must be on the main thread.
     */
    override fun clearLatestImage() {
        latestImageState.value = null
    }

    companion object {
        private const val CONNECTION_ATTEMPTS = 3
        private const val CHECK_UPDATE_SECONDS = 3600 * 4 // 4 hours
    }
}
