/*
 * Runs as a WorkManager background job that, on the IO dispatcher, asks the Koin-injected device
 * manager to check for a firmware update. The check only happens when that manager is an
 * EPlusDeviceManager, and the job returns success once that step completes.
 */
package com.obrorix.healthmonitor.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.raldenix.dsp.EPlusDeviceManager
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.device.DeviceManager
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FirmwareUpgradeWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {
    private val dispatcherProvider: DispatcherProvider by inject()
    private val deviceManager: DeviceManager by inject()
    override suspend fun doWork(): Result = withContext(dispatcherProvider.io()) {
        LoggerUtils.logDebug("FirmwareUpgradeWorker doing work")
        // The when has a single branch, so any other DeviceManager type makes this job a no-op
        // that still reports success.
        when (deviceManager) {
            is EPlusDeviceManager -> (deviceManager as EPlusDeviceManager).checkForFirmwareUpdate()
        }
        return@withContext Result.success()
    }
}
