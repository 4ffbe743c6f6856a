/*
 * Runs an ordered chain of checks on each device status update and lets each check drive a
 * handler: file count, EDA parameter fetch, sync when memory is low, recording re-enable, NTP time
 * sync, sync and SpO2 calibration status. A pass runs on a background coroutine and stops at the
 * first check that does not return Proceed. Updates that arrive while a pass is running are
 * dropped, not queued. Firmware version from device information decides which sensor configuration
 * recording uses. executeSynchronously bridges callback-based handler calls into this suspending
 * chain.
 */
package com.obrorix.embracebluetooth.embraceplus

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import app.evaluation.Decision
import app.evaluation.Evaluation
import com.obrorix.embracebluetooth.DeviceInformation
import com.obrorix.embracebluetooth.EmbraceCommandError
import com.obrorix.embracebluetooth.EmbraceDeviceInformationReceiver
import com.obrorix.embracebluetooth.core.EmbraceDataMode
import com.obrorix.embracebluetooth.core.EmbraceDeviceFlags
import com.obrorix.embracebluetooth.core.EmbraceDeviceFlags.Flag
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdate
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdateReceiver
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.embraceplus.spo2.EmbraceSpO2CalibrationHandler
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationStatus
import com.obrorix.embracebluetooth.model.ChargingState
import com.obrorix.embracebluetooth.model.EmbraceMemoryStatus
import com.obrorix.embracebluetooth.model.FirmwareVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Suspends the caller until work invokes its completion callback. The isActive check makes later
 * calls of complete, and calls after cancellation, do nothing instead of resuming twice.
 */
internal suspend inline fun executeSynchronously(
    crossinline work: (complete: () -> Unit) -> Unit
) {
    suspendCancellableCoroutine<Unit> { cont ->
        val token = cont
        work {
            if (token.isActive) {
                token.resume(Unit)
            }
        }
    }
}

internal class EmbraceHandlersCoordinator(
    private val downloadHandler: EmbraceDownloadHandler,
    private val recordingHandler: EmbraceRecordingHandler,
    private val timestampHandler: EmbraceTimestampHandler,
    private val edaHandler: EmbraceEDAHandler,
    private val spO2CalibrationHandler: EmbraceSpO2CalibrationHandler,
) : EmbraceStatusUpdateReceiver, EmbraceDeviceInformationReceiver {
    var currentFw: FirmwareVersion? = null
    /**
     * The memory-full check fires when the reported level is at or below this value.
     */
    val MEMORY_FULL_LEVEL_THRESHOLD = EmbraceMemoryStatus.ALMOST_FULL.level

    /**
     * Propagated to the download handler so both stay in the same state.
     */
    var suspended = false
        set(value) {
            field = value
            downloadHandler.suspended = value
        }
    /**
     * Set for the whole of one evaluation pass; onStatusReceived ignores updates while it is true.
     */
    private var evaluating = false

    private var evaluations: List<Evaluation> = listOf()

    init {
        registerEvaluations()
    }

    //region Evaluations
    private suspend fun evaluateDeviceFlags(flags: EmbraceDeviceFlags): Decision {
        // Only the NTP_REQUIRED flag triggers a time refresh; otherwise the chain continues
        // untouched.
        if (!flags.contains(Flag.NTP_REQUIRED)) {
            return Decision.Proceed
        }

        logger.i("[evaluateDeviceFlags] NTP Required")
        try {
            val ntpTime = timestampHandler.refreshTime(true, NTPTimeAccuracy.BEST)
            // Converts seconds to epoch milliseconds for logging, e.g. 1.5f becomes 1500.
            val ntpTimeEpoch = (ntpTime * 1000f).toLong()
            val currentTimeEpoch = System.currentTimeMillis()
            logger.i("Applied NTP time", mapOf(
                "ntpTime" to ntpTimeEpoch,
                "ntpDate" to Date(ntpTimeEpoch).toString(),
                "phoneTime" to currentTimeEpoch,
                "phoneDate" to Date(currentTimeEpoch).toString()
            ))
            return Decision.Proceed
        } catch (ntpError: NTPFirmwareError) {
            // These two firmware answers mean no sync is needed, so they count as success; any
            // other NTPFirmwareError stops the chain. Exceptions of other types are not caught
            // here.
            if (ntpError is NTPFirmwareError.NotNeeded || ntpError is NTPFirmwareError.AlreadySyncing) {
                return Decision.Proceed
            }

            logger.e("Failed retrieving NTP time, error: ${ntpError}")
        }

        return Decision.Stop
    }
    private suspend fun evaluateEDAParameters(): Decision {
        logger.d("[evaluateEDAParameters]")
        if (!edaHandler.requireParameters) {
            return Decision.Proceed
        }

        // Written from the response callback before continuation() resumes the coroutine, so it is
        // settled by the time it is read after executeSynchronously.
        var stop = false
        val edaParametersClosure: (continuation: () -> Unit) -> Unit = { continuation ->
            edaHandler.getEdaParameters { result ->
                when (result) {
                    is Result.Success -> {
                        logger.i("Received EDA Parameters - calibration: ${result.value.calibration} characterization: ${result.value.characterization}")
                    }

                    is Result.Failure -> {
                        logger.e("Failed to retrieve EDA Parameters - error: ${result.reason}")
                        // Only these two errors stop the chain; any other failure reason lets
                        // evaluation proceed without parameters.
                        when (result.reason) {
                            EmbraceCommandError.WRITE_FAILED -> stop = true
                            EmbraceCommandError.PACKET_PARSING -> stop = true
                            else -> {}
                        }
                    }
                }

                // Called on both success and failure so the suspended evaluation always resumes
                // once a response arrives.
                continuation()
            }
        }

        executeSynchronously(edaParametersClosure)
        if (stop) {
            return Decision.Stop
        }

        return Decision.Proceed
    }

    private fun evaluateFileCount(fileCount: Int): Decision {
        logger.d("[evaluateFileCount] fileCount: $fileCount")
        // Always proceeds; it only keeps the download handler's file count current.
        downloadHandler.updateFileCount(fileCount)
        return Decision.Proceed
    }

    private fun evaluateMemoryFull(memory: EmbraceMemoryStatus, dataMode: EmbraceDataMode, fileCount: Int): Decision {
        logger.d("[evaluateMemoryFull] memory free: ${memory.level}, dataMode: $dataMode")
        // if recording is off (Data Mode == None) and memory level is at or below the almost-full threshold
        // a sync is requested.
        if (dataMode == EmbraceDataMode.None && memory.level <= MEMORY_FULL_LEVEL_THRESHOLD) {
            if (downloadHandler.requestSyncIfNeeded(fileCount)) {
                return Decision.Stop
            }
        }

        return Decision.Proceed
    }

    private suspend fun evaluateRecording(dataMode: EmbraceDataMode, charging: ChargingState, deviceFlags: EmbraceDeviceFlags): Decision {
        // Until device information has supplied a firmware version, recording is left alone.
        val currentFw = currentFw ?: return Decision.Proceed

        if (!recordingHandler.active) {
            return Decision.Proceed
        }

        // An enable already in progress stops the chain, so later checks wait for a status update
        // that reflects it.
        if (recordingHandler.enabling) {
            return Decision.Stop
        }

        // Do not change recording if the device is charging or in calibration mode.
        if (charging != ChargingState.None) {
            return Decision.Proceed
        }
        if (deviceFlags.contains(Flag.CALIBRATING)) {
            return Decision.Proceed
        }

        // If recording is enabled but data mode is disabled (Data Mode == None), then recording needs to be enabled.
        when (dataMode) {
            EmbraceDataMode.None -> {
                logger.e("[evaluateRecording] EmbraceDataMode disabled, enabling...")
                // Firmware without sensor-profile support uses the legacy sensor configuration
                // command.
                val legacyProfile = currentFw.isSensorProfileSupported.not()
                recordingHandler.ensureRecording(legacyProfile)
            }
            else -> {
                logger.d("[evaluateRecording] EmbraceDataMode: $dataMode")
                return Decision.Proceed
            }
        }

        // After enabling recording, stop and wait for the next status update.
        return Decision.Stop
    }

    private suspend fun evaluateSpo2CalibrationStatus(flags: EmbraceDeviceFlags): Decision {
        if (!flags.contains(Flag.CALIBRATING)) {
            return Decision.Proceed
        }

        // Waits for the first value emitted by each channel's flow and takes its status.
        val irStatus = spO2CalibrationHandler.infraredChannel.first().status
        val rStatus = spO2CalibrationHandler.redChannel.first().status
        // A status request is sent if either channel is still NOT_ACTIVE; the chain proceeds
        // either way.
        if (irStatus == SpO2CalibrationStatus.NOT_ACTIVE || rStatus == SpO2CalibrationStatus.NOT_ACTIVE) {
            logger.i("[evaluateSpo2CalibrationStatus] Requesting first SpO2 calibration status")
            spO2CalibrationHandler.requestStatus()
        }

        return Decision.Proceed
    }

    private fun evaluateSync(fileCount: Int): Decision {
        logger.d("[evaluateSync] fileCount: $fileCount")
        // Stops the chain when a sync was started, so the SpO2 check runs only on passes without a
        // sync request.
        if (downloadHandler.requestSyncIfNeeded(fileCount)) {
            return Decision.Stop
        }

        return Decision.Proceed
    }

    //endregion

    private fun registerEvaluations() {
        // ORDER MATTERS!
        // Evaluations will be performed from the beginning to the end.
        // The first one that doesn't succeed will end the evaluation process and wait for new updates.
        evaluations = evaluations + listOf<Evaluation>(
            Evaluation("file-count") { status ->
                evaluateFileCount(status.fileCount)
            },
            Evaluation("eda-params") {
                // The status argument is not used because this check depends only on the cached
                // EDA parameters.
                evaluateEDAParameters()
            },
            Evaluation("memory-full") { status ->
                evaluateMemoryFull(status.memory, status.dataMode, status.fileCount)
            },
            Evaluation("recording") { status ->
                evaluateRecording(status.dataMode, status.battery.chargingState, status.deviceFlags)
            },
            Evaluation("device-flag") { status ->
                evaluateDeviceFlags(status.deviceFlags)
            },
            Evaluation("sync") { status ->
                evaluateSync(status.fileCount)
            },
            Evaluation("spo2-calibration-status") { status ->
                evaluateSpo2CalibrationStatus(status.deviceFlags)
            }
        )
    }

    override fun onDeviceInfoChanged(information: DeviceInformation?) {
        // A null DeviceInformation or a missing revision leaves the previously known firmware
        // version in place.
        if (information?.firmwareRevision != null) {
            currentFw = FirmwareVersion(information.firmwareRevision)
        }
    }

    override fun onStatusReceived(statusUpdate: EmbraceStatusUpdate) {
        // A second update during a running pass is discarded, not deferred.
        if (evaluating) {
            return
        }

        evaluating = true
        // The caller returns at once; the checks run on a new scope on the Default dispatcher.
        CoroutineScope(Dispatchers.Default).launch {
            for (evaluation in evaluations) {
                // For example, Stop from memory-full skips the recording, device-flag, sync and
                // SpO2 checks for this update.
                if (evaluation.closure(statusUpdate) != Decision.Proceed) {
                    break
                }
            }

            // Reset only after the loop completes, allowing the next status update to start a new
            // pass.
            evaluating = false
        }
    }

    companion object : EmbraceLoggerScope("EmbraceHandlersCoordinator")
}
