/*
 * Sends log calls through Timber as JSON strings and filters them by a remote level read from a
 * feature flag. The constructor plants a RemoteLogTree once, and if that fails the exception goes
 * to the exception logger. Each call builds a fresh header, merges it with every item's dictionary
 * into one map, and serialises the map with Gson. A RuntimeException thrown while logging is
 * reported instead of reaching the caller.
 */
package app.logging2

import android.content.Context
import android.os.Build
import app.device.support.FirmwareImageResult
import com.obrorix.common.Storage
import com.obrorix.common.log.ExceptionLogger
import com.obrorix.common.log.LogHeader
import com.obrorix.common.log.LogItem
import com.obrorix.common.log.Logger
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.Instant
import remotelog.RemoteLogTree
import timber.log.Timber

class RemoteLogger(
    applicationContext: Context,
    logentriesKey: String,
    private val appStorage: Storage,
    private val featureFlagManager: FeatureFlagManager,
    private val exceptionLogger: ExceptionLogger
) : Logger {

    /**
     * With HTML escaping turned off, characters such as < and = stay literal in the JSON text.
     */
    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    init {
        try {
            Timber.plant(
                RemoteLogTree(
                    applicationContext,
                    logentriesKey
                )
            )
        } catch (exception: Exception) {
            exceptionLogger.logException(exception)
        }
    }

    /**
     * A new header is built for each call, so its timestamp is the moment the log call was made.
     */
    private fun createHeader(logLevel: String): LogHeader =
        LogHeader(
            logLevel,
            appStorage.userId,
            "3.3.7",
            21091314,
            Build.VERSION.RELEASE,
            Instant.now().toString(),
            null,
            FirmwareImageResult.summary()
        )

    private fun buildPayload(
        header: LogHeader,
        vararg elements: LogItem
    ): String {
        // Later maps overwrite equal keys, so an item key that matches a header key, or an earlier
        // item's key, replaces that value.
        return HashMap<String, Any?>().apply {
            putAll(header.toDictionary())
            elements.forEach { putAll(it.toDictionary()) }
        }.let(gson::toJson)
    }

    /**
     * If this returns the fallback "warning", d and i skip sending, while w and e still send.
     */
    private fun getRemoteLogLevel() =
        featureFlagManager.getFeature("remote_log_level", "warning")

    override fun d(vararg items: LogItem) {
        // Sent only when the remote level names none of the higher levels
        val logLevels = listOf("info", "warning", "error")
        // findAnyOf matches substrings, so a level text that merely contains "info" is enough to
        // suppress debug output.
        if (getRemoteLogLevel().findAnyOf(logLevels) == null) {
            val payload = buildPayload(createHeader("D"), *items)
            try {
                Timber.d(payload)
            } catch (e: RuntimeException) {
                exceptionLogger.logException(e)
            }
        }
    }

    override fun i(vararg items: LogItem) {
        val logLevels = listOf("warning", "error")
        // Info is suppressed when "warning" or "error" appears anywhere in the level text.
        if (getRemoteLogLevel().findAnyOf(logLevels) == null) {
            val payload = buildPayload(createHeader("I"), *items)
            try {
                Timber.i(payload)
            } catch (e: RuntimeException) {
                exceptionLogger.logException(e)
            }
        }
    }

    override fun w(vararg items: LogItem) {
        // Warnings are sent unless the level text contains "error".
        if (!getRemoteLogLevel().contains("error")) {
            val payload = buildPayload(createHeader("W"), *items)
            try {
                Timber.w(payload)
            } catch (e: RuntimeException) {
                exceptionLogger.logException(e)
            }
        }
    }

    /**
     * Errors skip the level check and are built and sent on every call.
     */
    override fun e(vararg items: LogItem) {
        val payload = buildPayload(createHeader("E"), *items)
        try {
            Timber.e(payload)
        } catch (e: RuntimeException) {
            exceptionLogger.logException(e)
        }
    }
}
