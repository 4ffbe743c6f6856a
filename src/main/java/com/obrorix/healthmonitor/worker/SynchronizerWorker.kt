/*
 * Runs as a WorkManager job that, on the IO dispatcher, passes the stored user id to
 * SaveVelmemex.synchronize and then records the current timestamp in AppStorage.lastUpload. Every
 * failure path returns Result.failure rather than a retry. A Ktor ResponseException is logged by
 * its status class, and a 5xx status also tells ConnectivityMonitor that the server is down.
 */
package com.obrorix.healthmonitor.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obrorix.raldenix.usecase.SaveVelmemex
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import io.ktor.client.features.ResponseException
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SynchronizerWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {
    private val dispatcherProvider: DispatcherProvider by inject()

    private val connectivityMonitor: ConnectivityMonitor by inject()
    private val saveVelmemex: SaveVelmemex by inject()
    private val appStorage: AppStorage by inject()
    private val timestampAgent: TimestampAgent by inject()

    override suspend fun doWork(): Result = withContext(dispatcherProvider.io()) {
        try {
            LoggerUtils.logInfo("SynchronizerWorker - started")
            // With no stored user id there is nothing to sync under, so return@withContext ends
            // doWork with failure before any network call.
            val userId = appStorage.userId ?: run {
                LoggerUtils.logError("SynchronizerWorker - failed - userId is null")
                return@withContext Result.failure()
            }

            saveVelmemex.synchronize(userId)
            // saving last upload time
            appStorage.lastUpload = timestampAgent.timestampInMillis
            Result.success()
        } catch (e: ResponseException) {
            val statusCode = e.response.status.value
            // The branches are checked top-down: 503 matches the first, 404 the second, and a
            // status below 400, such as 302, falls to else.
            when {
                statusCode >= 500 -> {
                    // server side error
                    LoggerUtils.logError("HTTP $statusCode sending Raldenix", e)
                    connectivityMonitor.notifyServerDown()
                }
                statusCode >= 400 -> {
                    LoggerUtils.logWarning("HTTP $statusCode sending Raldenix", e)
                    // otherwise an error on the client side
                }
                else -> {
                    LoggerUtils.logException(e)
                    LoggerUtils.logInfo("HTTP $statusCode sending Raldenix - ${e.message}")
                }
            }

            LoggerUtils.logError("SynchronizerWorker - failed", e)

            // Failure, not retry, so WorkManager does not rerun this request after an HTTP error.
            Result.failure()
        } catch (e: Exception) {
            LoggerUtils.logError("SynchronizerWorker - failed", e)
            Result.failure()
        }
    }
}
