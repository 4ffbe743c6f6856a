/*
 * Synchronizes the device firmware clock with phone-side time through a two-step timestamp
 * exchange. refreshTime calls internalRefreshTime, which can stop early, then freezes the phone
 * time and runs sync. sync sends step 1 (ntpSync) carrying t1, checks the firmware reply, then
 * sends step 2 (sendNTPDelta) carrying the transit delta and t4, and finally records telemetry and
 * feeds the watchdog. The syncingTimestamp flag stops overlapping runs and is cleared by
 * onDisconnection. The last successful sync time is kept in shared defaults as milliseconds.
 */
package com.obrorix.embracebluetooth.embraceplus

import app.evaluation.TimestampProcedureStep2Response
import com.obrorix.embracebluetooth.EmbraceBluetoothDefaults
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.core.Result.Failure
import com.obrorix.embracebluetooth.core.Result.Success
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.embraceplus.packet.TimestampProcedureStepPacket
import com.obrorix.embracebluetooth.util.TimeProvider

/**
 * Uses the router, control and queue of EmbraceProtocolHandler, and sends commands through
 * control.executeSynchronously.
 */
class EmbraceTimestampHandler(
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    override val queue: SerialQueue,
    private val watchdog: EmbraceTimestampWatchdog
) : EmbraceProtocolHandler, EmbraceTimestampHandlerProtocol {
    companion object : EmbraceLoggerScope("EmbraceTimestampHandler")

    /**
     * Must be set before refreshTime is called; while it is null every refresh fails with
     * InvalidTimeProvider.
     */
    var timeProvider: NTPTimeProvider? = null
    /**
     * Assigned only by updateTelemetry, so it holds the result of the last run in which both steps
     * succeeded.
     */
    var lastNTPTelemetry: NTPTelemetry? = null
        private set
    /**
     * Unsigned byte, so ids wrap; after 255 the next id is 0.
     */
    private var procedureSequence: UByte = 0u
    private var syncingTimestamp: Boolean = false
    /**
     * Stored in milliseconds and read back in seconds, for example 12345678 becomes 12345.678. It
     * is 0.0 when nothing is stored or after reset.
     */
    private val lastTimeSync: Double
        get() = EmbraceBluetoothDefaults.shared
            .getLong("com.obrorix.embracebluetooth.last-time-sync", 0).toDouble() / 1000
    /**
     * 21600 seconds, which is six hours between automatic syncs.
     */
    var timeSyncIntervalSeconds: Double = 60.0 * 60 * 6
    /**
     * When false, a validateNTPResponse error is only logged and step 2 still runs.
     */
    var shouldFailOnNTPValidation: Boolean = false

    /**
     * Every failure is thrown, including NotNeeded and AlreadySyncing, so callers must handle
     * those as exceptions too.
     */
    override suspend fun refreshTime(
        closeLoop: Boolean,
        accuracy: NTPTimeAccuracy
    ): Double = when (val result = internalRefreshTime(closeLoop, accuracy)) {
        is Failure -> throw result.reason
        is Success -> result.value
    }

    /**
     * Zero makes the next refresh sync whatever the interval, because the interval check requires
     * lastTimeSync to be non-zero.
     */
    fun reset() = setLastTimeSync(0.0)

    /**
     * Clearing the flag frees the next refresh. It also lets internalRefreshTime notice a
     * disconnection that happened while it was suspended.
     */
    override fun onDisconnection() {
        syncingTimestamp = false
    }

    private suspend fun internalRefreshTime(
        closeLoop: Boolean,
        accuracy: NTPTimeAccuracy
    ): Result<Double, NTPFirmwareError> {
        val timeProvider = timeProvider
        if (timeProvider == null) {
            logger.e("missing timeProvider")
            return Failure(NTPFirmwareError.InvalidTimeProvider)
        }

        if (syncingTimestamp) {
            logger.d("alreadySyncing")
            return Failure(NTPFirmwareError.AlreadySyncing)
        }

        // Example: with lastTimeSync 1000 and uptime 5000, the elapsed time is 4000, which is at
        // most 21600, so the call returns NotNeeded unless closeLoop is true.
        val timeElapsedFromLastSync = systemUpTime() - lastTimeSync
        if (!closeLoop && lastTimeSync != 0.0 && timeElapsedFromLastSync <= timeSyncIntervalSeconds) {
            logger.d("not needed - $timeElapsedFromLastSync")
            return Failure(NTPFirmwareError.NotNeeded)
        }

        // Set before suspending on time(), so a concurrent call sees AlreadySyncing.
        syncingTimestamp = true
        val phoneTime = timeProvider.time()
        // The flag looks constant here, but onDisconnection can clear it while timeProvider.time()
        // is suspended.
        @Suppress("KotlinConstantConditions")
        if (!syncingTimestamp) {
            // cancelled by a disconnection in the meantime
            return Failure(NTPFirmwareError.NotNeeded)
        }

        // Every timestamp in both steps is read from this one freeze, so they share a reference
        // point.
        val freeze = TimeFreeze(phoneTime)
        logger.d("NTP>☁️ sync done with frozenTime: $freeze")

        val syncResult = sync(freeze, accuracy)
        // Cleared on both outcomes, before the result is handled.
        syncingTimestamp = false
        return when (syncResult) {
            is Success -> {
                // Updated only on success, so a failed sync is retried on the next call whatever
                // the interval.
                setLastTimeSync(systemUpTime())
                logger.d("NTP>☁️>FW sync done with frozenTime: $freeze, lastTimeSync: $lastTimeSync, accuracy: $accuracy")
                Success(freeze.adjustedTimestamp)
            }

            is Failure -> {
                logger.e("NTP>FW sync failed")
                Failure(syncResult.reason)
            }
        }
    }

    /**
     * Increments before returning, so the first id is 1.
     */
    private fun nextProcedureId(): UByte {
        procedureSequence++
        return procedureSequence
    }

    private suspend fun ntpSync(
        procId: UByte,
        freeze: TimeFreeze
    ): Result<TimestampProcedureStep1Response, TimestampProcedureError> {
        // Written from the callbacks below and read after the command returns.
        var t1: ULong = 0u
        var t4: ULong = 0u

        val command = procedureCommand()
        // The payload is built inside beforeSend, so t1 is read as close to the send as possible.
        // It carries step 1, t1 and a zero second timestamp.
        command.beforeSend = {
            t1 = freeze.adjustedTimestampMilliseconds

            command.payload = TimestampProcedureStep(
                procId,
                1u,
                t1,
                0u
            ).getBytes()
        }
        // t4 stays 0 when this callback is never invoked
        val onSuccess: (Boolean) -> Unit = {
            t4 = freeze.adjustedTimestampMilliseconds
        }

        val responseResult = control.executeSynchronously(command, onSuccess)

        // Read only after executeSynchronously returns, so it follows t4.
        val t5 = freeze.adjustedTimestampMilliseconds

        // Any non-Success result becomes Generic, and its reason is dropped.
        return when (responseResult) {
            is Success -> {
                val value = responseResult.value
                // check that a response payload was received
                if (value == null) {
                    logger.e("NTP>FW Sync ($procId) - Response Step 1 - Packet Error: ${responseResult.value}")
                    return Failure(TimestampProcedureError.Generic)
                }

                // parse the firmware response
                val builder = TimestampProcedureStepPacket.builder(value)
                val valid = builder.isValid
                if (!valid) {
                    logger.e("NTP>FW Sync ($procId) - Response Step 1 - Response Error: ${responseResult.value}")
                    return Failure(TimestampProcedureError.Generic)
                }

                val step1 = builder.step

                if (step1 == null) {
                    // The builder's own error is preferred when the packet is valid but holds no
                    // step.
                    logger.e("NTP>FW Sync ($procId) - Response Step 1 - Error: ${builder.error ?: TimestampProcedureError.Generic}")
                    return Failure(builder.error ?: TimestampProcedureError.Generic)
                }

                // use the responses from the packet
                val t2 = step1.timestamp1
                val t3 = step1.timestamp2
                // Half the acknowledge duration in integer milliseconds: 40 gives 20, and 41 also
                // gives 20.
                val deltaTrans = command.acknowledgeDuration.toULong() / 2uL
                // The firmware's first timestamp is used directly as the processing delta.
                val deltaProc = t2

                logger.i(
                    "NTP>FW Sync ($procId) - Response Step 1 - t1: $t1 t3: $t3 t4: $t4 t5: " +
                            "$t5 Δproc: $deltaProc Δtrans: $deltaTrans"
                )

                // t2 appears only as deltaProc; the arguments are t1, t4, t3, t5, then the deltas.
                return Success(
                    TimestampProcedureStep1Response(
                        t1,
                        t4,
                        t3,
                        t5,
                        deltaProc,
                        deltaTrans
                    )
                )
            }

            else -> {
                Failure(TimestampProcedureError.Generic)
            }
        }
    }

    private suspend fun sendNTPDelta(
        procId: UByte,
        deltaTrans: ULong,
        t4: ULong,
        freeze: TimeFreeze
    ): Result<TimestampProcedureStep2Response, TimestampProcedureError> {
        // Unlike step 1, the payload is built up front because no send-time value is needed. It
        // carries step 2, deltaTrans and t4.
        val command = procedureCommand(
            TimestampProcedureStep(
                procId,
                2u,
                deltaTrans,
                t4
            )
        )

        // The empty callback means no timestamp is taken when the command succeeds.
        val responseResult = control.executeSynchronously(command) { }
        // Raw phone time converted to milliseconds, for example 1700.5 s becomes 1700500. t8 is
        // the adjusted time at the same moment.
        val t8Phone = (freeze.phoneTime * 1000).toULong()
        val t8 = freeze.adjustedTimestampMilliseconds
        return when (responseResult) {
            is Success -> {
                val value = responseResult.value
                // check that a response payload was received
                if (value == null) {
                    logger.e("NTP>FW Sync ($procId) - Response Step 2 - Packet Error: ${responseResult.value}")
                    return Failure(TimestampProcedureError.Generic)
                }

                // parse the firmware response
                val builder = TimestampProcedureStepPacket.builder(value)
                val valid = builder.isValid
                if (!valid) {
                    logger.e("NTP>FW Sync ($procId) - Response Step 2 - Response Error: ${responseResult.value}")
                    return Failure(TimestampProcedureError.Generic)
                }

                val step2 = builder.step

                // As in step 1, a valid packet without a step returns the builder's error or
                // Generic.
                if (step2 == null) {
                    logger.e("NTP>FW Sync ($procId) - Response Step 2 - Error: ${builder.error ?: TimestampProcedureError.Generic}")
                    return Failure(builder.error ?: TimestampProcedureError.Generic)
                }

                // use the responses from the packet
                val t7 = step2.timestamp1
                val ntpT7 = step2.timestamp2

                logger.i("NTP>FW Sync ($procId) - Response Step 2 - t7: $t7 NTP@t7: $ntpT7")

                return Success(
                    TimestampProcedureStep2Response(
                        t7,
                        ntpT7,
                        t8,
                        t8Phone
                    )
                )
            }

            else -> {
                Failure(TimestampProcedureError.Generic)
            }
        }
    }

    private fun setLastTimeSync(value: Double) {
        // Seconds are stored as whole milliseconds, truncated: 12.3456 becomes 12345.
        EmbraceBluetoothDefaults.shared.edit()
            .putLong("com.obrorix.embracebluetooth.last-time-sync", (value * 1000).toLong()).apply()
    }

    private suspend fun sync(
        freeze: TimeFreeze,
        accuracy: NTPTimeAccuracy
    ): Result<Boolean, NTPFirmwareError> {
        // Both steps carry this same procId.
        val procId = nextProcedureId()
        return when (val response = ntpSync(procId, freeze)) {
            is Success -> {
                val responseStep1 = response.value
                // This check always fails the sync, whatever shouldFailOnNTPValidation says,
                // unlike the validation below.
                if (!responseStep1.isAcceptable) {
                    logger.e(
                        "NTP>FW Sync ($procId) - Response Step 1 - not acceptable",
                        mapOf(
                            "responseStep1" to responseStep1.toString(),
                            "shouldFailOnNTPValidation" to shouldFailOnNTPValidation,
                            "accuracy" to accuracy.toString()
                        )
                    )
                    return Failure(NTPFirmwareError.Validation(NTPValidationError.NotAcceptable))
                }

                // validate
                val error = validateNTPResponse(responseStep1, accuracy)
                if (error != null) {
                    logger.e(
                        "NTP>FW Sync ($procId) - Response Step 1 - not valid",
                        mapOf(
                            "error" to error.toString(),
                            "shouldFailOnNTPValidation" to shouldFailOnNTPValidation,
                            "accuracy" to accuracy.toString()
                        )
                    )

                    if (shouldFailOnNTPValidation)
                        return Failure(NTPFirmwareError.Validation(error))
                }

                // Step 2 forwards deltaTrans and t4 measured in step 1.
                return when (val ntpResponse = sendNTPDelta(
                    procId,
                    responseStep1.deltaTrans,
                    responseStep1.t4,
                    freeze
                )) {
                    is Success -> {
                        updateTelemetry(procId, responseStep1, ntpResponse.value, accuracy)

                        Success(true)
                    }

                    is Failure -> {
                        // Step failures are wrapped as NTPFirmwareError.Firmware to fit the
                        // caller's error type.
                        Failure(NTPFirmwareError.Firmware(ntpResponse.reason))
                    }
                }
            }

            is Failure -> {
                // A failure in step 1 skips step 2 entirely.
                Failure(NTPFirmwareError.Firmware(response.reason))
            }
        }
    }

    private fun updateTelemetry(
        procId: UByte,
        responseStep1: TimestampProcedureStep1Response,
        response: TimestampProcedureStep2Response,
        accuracy: NTPTimeAccuracy
    ) {
        val telemetry = NTPTelemetry(
            procId,
            responseStep1.t1,
            responseStep1.t3,
            responseStep1.t4,
            responseStep1.t5,
            response.t7,
            response.t7NTP,
            response.t8,
            response.t8Phone,
            responseStep1.deltaTrans,
            responseStep1.deltaProc,
            accuracy
        )

        logger.i("NTPTelemetry", telemetry.properties())
        lastNTPTelemetry = telemetry

        // The marker pairs the firmware's NTP time at t7 with the local monotonic milliseconds
        // taken now.
        watchdog.watch(EmbraceTimestampWatchdog.TimeMarker(response.t7NTP.toLong(), TimeProvider.getMonotonicTimeMillis()))
    }
}
