/*
 * Turns on recording on the device in three steps: an NTP time refresh, then sending the sensor
 * configuration, then setting the data mode to Recording. Each command is awaited as a suspending
 * call. The enabling flag covers the whole sequence, and the coordinator reads it to hold off
 * further checks. ensureRecording does nothing unless active is set and a timestamp handler has
 * been assigned.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.EmbraceDataMode
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.SerialQueue

import java.util.Date

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class EmbraceRecordingHandler(
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    override val queue: SerialQueue,
    // byte array of sensor configs to enable
    private val sensorProfile: UByteArray,
    // legacy sensor configuration
    private val legacySensorConfigurationFallback: SensorConfiguration = SensorConfiguration.dataCollectionDefault
) :
    EmbraceProtocolHandler {
    /**
     * Must be set to true by the owner before ensureRecording will do anything.
     */
    var active: Boolean = false
    var enabling: Boolean = false
        private set

    /**
     * Assigned from outside; while it is null, ensureRecording returns without sending any
     * command.
     */
    var timestampHandler: EmbraceTimestampHandlerProtocol? = null

    /**
     * Resumes with the write result only; no response callback is passed, so true means the
     * command was written, not that the device confirmed it.
     */
    private suspend fun execute(command: EmbraceCommand): Boolean =
        suspendCancellableCoroutine { cont ->
            control.execute(
                command,
                { value ->
                    if (cont.isActive) {
                        cont.resume(value)
                    }
                },
                null
            )

        }

    private suspend fun sendSensorProfile(useLegacy: Boolean): Boolean {
       // The legacy path sends the fallback configuration bytes, while the other path sends the
       // sensor profile.
       return if(useLegacy) {
            // legacy sensor configuration command
            execute(
                EmbraceCommand(command = 0x84u, bytes = legacySensorConfigurationFallback.getBytes())
            )
        } else {
            // sensor profile command: profile length followed by the profile
            val payload = byteArrayOf(sensorProfile.size.toByte(), *sensorProfile.asByteArray())
            execute(EmbraceCommand(command = 0x97u, bytes = payload))
        }
    }

    private suspend fun startRecording(): Boolean {
        val payload = byteArrayOf(EmbraceDataMode.Recording.rawValue)
        // set data mode command
        return execute(
            EmbraceCommand(command = 0x82u, bytes = payload)
        )
    }

    suspend fun ensureRecording(useLegacy: Boolean) {
        if (!active) {
            return
        }
        if (enabling) {
            return
        }
        val handler = timestampHandler
        if (handler == null) {
            return
        }

        enabling = true

        // Captures any thrown error so the decision about continuing is made below, not by
        // propagation.
        val result = runCatching {
            handler.refreshTime(
                forceSync = true,
                accuracy = NTPTimeAccuracy.REDUCED
            )
        }

        val ntpTime = result.getOrNull()
        if (ntpTime != null) {
            // Converts seconds to milliseconds, e.g. 2.25 becomes 2250.
            val ntpMilliseconds = (ntpTime * 1000).toLong()
            val phoneMilliseconds = System.currentTimeMillis()
            logger.i(
                "Applied NTP time",
                mapOf(
                    "ntpTime" to ntpMilliseconds,
                    "ntpDate" to Date(ntpMilliseconds).toString(),
                    "phoneTime" to phoneMilliseconds,
                    "phoneDate" to Date(phoneMilliseconds).toString()
                )
            )
        }

        val error = result.exceptionOrNull()
        // these firmware answers don't prevent recording
        val ignorable = error == NTPFirmwareError.NotNeeded || error == NTPFirmwareError.AlreadySyncing
        if (error != null && !ignorable) {
            logger.e("Failed retrieving NTP time, error: ${error}")
        }
        // A failed refresh aborts enabling unless the error was one of the two ignorable firmware
        // answers.
        if (!result.isSuccess && !ignorable) {
            enabling = false
            return
        }

        // The sensor configuration must be accepted before the data mode is set; on failure
        // recording is not started.
        if (!sendSensorProfile(useLegacy)) {
            logger.d("Failed setting configuration")
            enabling = false
            return
        }

        // start recording
        if (startRecording()) {
            logger.d("EmbraceDataMode enabled")
        } else {
            logger.d("Failed enabling recording")
        }

        // Cleared whether or not starting succeeded, so a later status update can try again.
        enabling = false
    }

    override fun onDisconnection() {
        // Cleared so that after a reconnection ensureRecording is not blocked by an unfinished
        // attempt.
        enabling = false
    }


    companion object : EmbraceLoggerScope("EmbraceRecordingHandler")
}
