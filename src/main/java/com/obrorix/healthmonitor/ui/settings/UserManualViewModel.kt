package com.obrorix.healthmonitor.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.util.NetworkUtils
import java.io.File
import java.io.IOException
import java.net.URL
import com.obrorix.common.util.ServerOverride
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserManualViewModel(
    private val featureFlags: FeatureFlagManager,
    application: Application,
) : AndroidViewModel(application) {
    enum class UserManual(
        val url: String
    ) {
        USER_MANUAL_URL_NO_AURA_WITH_RALDENIX("https://manuals.example/wristband-care"),
        USER_MANUAL_URL_NO_AURA_NO_RALDENIX("https://box.manuals.example/manuals/wristband/care_usermanual_wristband.pdf"),
        USER_MANUAL_URL_WITH_AURA_WITH_RALDENIX("https://box.manuals.example/manuals/wristband/care_usermanual_wristband_raldenix_aura.pdf"),
        USER_MANUAL_URL_WITH_AURA_NO_RALDENIX("https://box.manuals.example/manuals/wristband/care_usermanual_wristband_aura.pdf");

        /**
         * Each variant caches to its own file, e.g. USER_MANUAL_URL_NO_AURA_NO_RALDENIX becomes
         * user_manual_url_no_aura_no_raldenix.pdf, so a copy for one flag combination is never
         * shown for another.
         */
        fun getFileName(): String = "${name.lowercase(Locale.getDefault())}.pdf"
    }

    /**
     * Flags are read once, on first access. Later flag changes do not affect this ViewModel.
     * Raldenix count as present only when both velmemex flags are on.
     */
    val manualType: UserManual by lazy {
        val hasManual = featureFlags.hasFeatureEnabled("edri_user_display")
        val hasRaldenix =
            featureFlags.hasFeatureEnabled("velmemex_hr") &&
                featureFlags.hasFeatureEnabled("velmemex_temperature")

        when {
            !hasManual && hasRaldenix -> UserManual.USER_MANUAL_URL_NO_AURA_WITH_RALDENIX
            !hasManual && !hasRaldenix -> UserManual.USER_MANUAL_URL_NO_AURA_NO_RALDENIX
            hasManual && hasRaldenix -> UserManual.USER_MANUAL_URL_WITH_AURA_WITH_RALDENIX
            else -> UserManual.USER_MANUAL_URL_WITH_AURA_NO_RALDENIX
        }
    }
    private val manualFile: File by lazy {
        File(application.cacheDir, manualType.getFileName())
    }
    val manualPath: String get() = manualFile.absolutePath

    private val manualAvailable = MutableLiveData<Boolean>()
    val manualAvailableData: LiveData<Boolean> = manualAvailable

    private val manualUnavailable = MutableLiveData<Boolean>()
    val manualUnavailableData: LiveData<Boolean> = manualUnavailable

    // Copies the content at the given URL into the given file.
    private fun downloadFile(url: String, file: File): File {
        // Both streams are closed even when copying throws. The exception reaches the caller,
        // which logs it.
        // The content goes to a temporary file first, so the cached copy is only replaced once
        // the whole download has been written.
        val tempFile = File(file.parentFile, file.name + ".tmp")
        URL(ServerOverride.resolve(url)).openStream().use { input ->
            tempFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        if (!tempFile.renameTo(file)) {
            tempFile.delete()
            throw IOException("Could not move downloaded manual to ${file.absolutePath}")
        }
        return file
    }

    init {
        viewModelScope.launch {
            // When online, refresh the cached manual; otherwise fall back to a previously cached copy.
            val isManualAvailable = if (NetworkUtils.isNetworkAvailable(application)) {
                // The network copy runs on the IO dispatcher. The result comes back to the
                // launching context before the LiveData values are set.
                val downloadSuccess = withContext(Dispatchers.IO) {
                    try {
                        downloadFile(manualType.url, manualFile)
                        true
                    } catch (e: Exception) {
                        LoggerUtils.logException(e)
                        false
                    }
                }
                // A failed download still counts as available when an earlier copy is already
                // cached.
                downloadSuccess || manualFile.exists()
            } else {
                manualFile.exists()
            }

            // Exactly one of the two is set, once per ViewModel; a rebuilt view reads it again.
            if (isManualAvailable) {
                manualAvailable.value = true
            } else {
                manualUnavailable.value = true
            }
        }
    }
}
