/*
 * Tracks SpO2 calibration for the red and infrared channels and sends calibration commands to the
 * device. A handler registered with the router turns status packets into updates of two state
 * flows, which callers observe and which also gate continueCalibration. startCalibration must
 * refresh time first and only then sends the start action. requestStatus sends a status request
 * without waiting for any result.
 */
package com.obrorix.embracebluetooth.embraceplus.spo2

import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampHandlerProtocol
import com.obrorix.embracebluetooth.embraceplus.NTPFirmwareError
import com.obrorix.embracebluetooth.embraceplus.NTPTimeAccuracy
import com.obrorix.embracebluetooth.embraceplus.packet.SpO2CalibrationStatusPacket

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class EmbraceSpO2CalibrationHandler(
    override val queue: SerialQueue,
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    private val timestampHandler: EmbraceTimestampHandlerProtocol
) : EmbraceProtocolHandler {

    /**
     * Holds the infrared channel's last reported state that was not NOT_ACTIVE. It starts at
     * NOT_ACTIVE with current 0 until a status packet reports otherwise.
     */
    private val _infraredChannel = MutableStateFlow(
        SpO2CalibrationChannel(status = SpO2CalibrationStatus.NOT_ACTIVE, current = 0),
    )
    val infraredChannel: StateFlow<SpO2CalibrationChannel> = _infraredChannel

    private val _redChannel = MutableStateFlow(
        SpO2CalibrationChannel(status = SpO2CalibrationStatus.NOT_ACTIVE, current = 0),
    )
    val redChannel: StateFlow<SpO2CalibrationChannel> = _redChannel

    init {
        // Packet type 13 carries the SpO2 calibration status
        router.register(13u, SpO2CalibrationStatusPacket.builder) {
            val red = it.spo2calibrationResult.red
            val infrared = it.spo2calibrationResult.infrared

            // Inactive reports are ignored, so a channel keeps its last non-inactive state. For
            // example, red BLOCKED followed by red NOT_ACTIVE leaves redChannel at BLOCKED.
            if (infrared.status != SpO2CalibrationStatus.NOT_ACTIVE)
                _infraredChannel.value = infrared

            if (red.status != SpO2CalibrationStatus.NOT_ACTIVE)
                _redChannel.value = red
        }
    }

    /**
     * True when either stored channel is BLOCKED. This depends on status packets having arrived,
     * since both flows start at NOT_ACTIVE.
     */
    private fun isCalibrationBlocked(): Boolean {
        return _infraredChannel.value.status == SpO2CalibrationStatus.BLOCKED ||
                _redChannel.value.status == SpO2CalibrationStatus.BLOCKED
    }

    override fun onDisconnection() {
    }

    /**
     * If the time refresh throws NTPFirmwareError, this returns false without sending anything.
     * Otherwise it returns whether the start command succeeded.
     */
    suspend fun startCalibration(): Boolean {
        if (!syncNTP()) return false
        return sendStartCalibrationCommand()
    }

    /**
     * Returns false without contacting the device unless a stored channel is BLOCKED.
     */
    suspend fun continueCalibration(): Boolean {
        if (!isCalibrationBlocked()) return false
        return sendContinueCommand()
    }

    fun requestStatus() {
        sendGetStatusCommand()
    }

    private suspend fun sendStartCalibrationCommand(): Boolean {
        val command = EmbraceCommand(
            command = 0x93u,
            bytes = byteArrayOf(SpO2CalibrationAction.START.rawValue)
        )
        // Waits for the command result and ignores any reply payload, so only success or failure
        // decides the Boolean.
        return when (control.executeSynchronously(command) { _ -> }) {
            is Result.Failure -> false
            is Result.Success -> true
        }
    }

    private suspend fun sendContinueCommand(): Boolean {
        val command = EmbraceCommand(
            command = 0x93u,
            bytes = byteArrayOf(SpO2CalibrationAction.CONTINUE.rawValue)
        )
        return when (control.executeSynchronously(command) { _ -> }) {
            is Result.Failure -> false
            is Result.Success -> true
        }
    }

    private fun sendGetStatusCommand() {
        val command = EmbraceCommand(
            command = 0x93u,
            bytes = byteArrayOf(SpO2CalibrationAction.GET_STATUS.rawValue)
        )
        // No callbacks are passed and nothing is awaited or returned to the caller.
        control.execute(command, null, null)
    }

    /**
     * Only NTPFirmwareError is turned into false. Any other exception from refreshTime propagates
     * to the caller of startCalibration.
     */
    private suspend fun syncNTP(): Boolean {
        return try {
            timestampHandler.refreshTime(true, NTPTimeAccuracy.BEST)
            true
        } catch (e: NTPFirmwareError) {
            false
        }
    }
}
