/*
 * Turns each status packet from the device into memory, battery and combined status updates for
 * registered observers, replies with a clock command, and completes pending refresh requests. The
 * router hands packets with ids 1 and 0x80 to onStatusPacket, which notifies the three observer
 * lists in turn, compares the device clock with the phone's, sends EmbraceCommand 1u and then
 * resolves the callbacks. trigger asks for a status by sending command 0x80. isRefreshingStatus
 * and statusRefreshCallbacks are only touched inside DispatchQueues.main blocks, so overlapping
 * requests share one outstanding refresh. A status packet, a failed send or a disconnection each
 * flush the callbacks and clear the flag.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.DispatchQueues
import com.obrorix.embracebluetooth.core.EmbraceBatteryStatusReceiver
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceMemoryStatusReceiver
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdate
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdateReceiver
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.embraceplus.packet.StatusPacket
import com.obrorix.embracebluetooth.model.EmbraceBatteryStatus
import com.obrorix.embracebluetooth.model.EmbraceMemoryStatus
import com.obrorix.embracebluetooth.util.hexString
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.abs

internal class EmbraceStatusUpdateHandler(
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    override val queue: SerialQueue
) : EmbraceProtocolHandler {

    companion object : EmbraceLoggerScope(tag = "EmbraceStatusUpdateHandler")

    private val batteryObservers = ArrayList<EmbraceBatteryStatusReceiver>()
    private val memoryObservers = ArrayList<EmbraceMemoryStatusReceiver>()
    private val statusUpdateObservers = ArrayList<EmbraceStatusUpdateReceiver>()
    /**
     * True from the moment trigger sends 0x80 until notifyCallbacks runs, so a second trigger in
     * that window only queues its callback and sends nothing.
     */
    private var isRefreshingStatus = false
    /**
     * Replaced by a new list after each notification, so every callback is invoked exactly once.
     */
    private var statusRefreshCallbacks = ArrayList<(Boolean) -> Unit>()

    private fun onStatusPacket(packet: StatusPacket) {
        // memoryFree is scaled by 255, so a raw 51 gives 0.2.
        val memoryStatus = EmbraceMemoryStatus(packet.memoryFree.toDouble() / 255)
        memoryDidChange(memoryStatus)

        val batteryStatus =
            EmbraceBatteryStatus(packet.battery.toDouble(), packet.chargingState)
        batteryDidChange(batteryStatus)
        val statusUpdate = EmbraceStatusUpdate(
            timestamp = packet.unixTime.toDouble(),
            fileCount = packet.fileCount.toInt(),
            dataMode = packet.dataMode,
            deviceFlags = packet.deviceFlags,
            memory = memoryStatus,
            battery = batteryStatus,
        )
        statusUpdateDidChange(statusUpdate)

        val now = ZonedDateTime.now()
        val now2 = now.toEpochSecond()

        val phoneUtcTime = now2
        val deviceLocalTime = packet.unixTime.toDouble()
        // Positive when the device is ahead of the phone's local wall clock.
        val timeDifference = computeTimeDifference(deviceLocalTime, now)
        // Drift is judged in either direction, so a difference of -12 or +12 seconds counts, while
        // exactly 10 does not.
        val isDrifting = abs(timeDifference) > ALLOWED_DRIFT_SECONDS
        val secondsFromGMT = now.offset.totalSeconds
        // When drifting, the phone's epoch seconds followed by its GMT offset are sent back to the device
        val payload = if (isDrifting) {
            val secondsAdj = now2.toUInt().bytes()
            val gmt = secondsFromGMT.bytes()
            secondsAdj + gmt
        } else {
            // An empty payload is still sent as command 1u, so the device gets a reply to every
            // status packet.
            byteArrayOf()
        }

        logger.i(
            message = "STATUS_UPDATE", properties = mapOf(
                "now" to now.toString(),
                "phoneUtcTime" to phoneUtcTime,
                "deviceLocalTime" to deviceLocalTime,
                "isDrifting" to isDrifting,
                "timeDifference" to timeDifference,
                "secondsFromGMT" to secondsFromGMT,
                "memory" to packet.memoryFree.toDouble() / 255,
                "battery" to packet.battery.toDouble(),
                "fileCount" to packet.fileCount.toInt(),
                "payload" to payload.hexString(),
                "timestamp" to statusUpdate.timestamp,
                "fileCount" to statusUpdate.fileCount,
                "dataMode" to "${statusUpdate.dataMode}",
                "deviceFlags" to statusUpdate.deviceFlags.rawValue.toInt(),
                "deviceFlagsNames" to "${statusUpdate.deviceFlags}",
                "chargingState" to "${statusUpdate.battery.chargingState}"
            )
        )

        val command = EmbraceCommand(
            1u,
            bytes = payload
        )

        // No completion handlers are passed, so whether this reply is delivered has no effect on
        // the refresh outcome.
        control.execute(command, null, null)

        // Runs for unsolicited packets on id 1 too, so any pending callbacks complete with true on
        // the next status of either id.
        notifyCallbacks(true)
    }

    /**
     * The phone's local wall clock is relabelled as UTC before taking epoch seconds. At offset
     * +02:00 this adds 7200, so a device stamp 7205 seconds past the true epoch time gives a
     * difference of 5.
     */
    private fun computeTimeDifference(timestamp: Double, now: ZonedDateTime): Double {
        val now1 = now.withZoneSameLocal(ZoneOffset.UTC)
        return timestamp - (now1.toEpochSecond())
    }

    private fun memoryDidChange(status: EmbraceMemoryStatus) {
        memoryObservers.forEach {
            it.onMemoryChanged(status)
        }
    }

    private fun batteryDidChange(status: EmbraceBatteryStatus) {
        batteryObservers.forEach {
            it.onBatteryChanged(status)
        }
    }

    private fun statusUpdateDidChange(statusUpdate: EmbraceStatusUpdate) {
        statusUpdateObservers.forEach {
            it.onStatusReceived(statusUpdate)
        }
    }

    private fun notifyCallbacks(success: Boolean) {
        // Posting to the main queue keeps every change to the flag and the list on the same queue
        // that trigger uses.
        DispatchQueues.main.async {
            statusRefreshCallbacks.forEach { it(success) }
            statusRefreshCallbacks = ArrayList()
            isRefreshingStatus = false
        }
    }

    init {
        // Both ids are parsed by the same builder and handled identically.
        router.register(1u, StatusPacket.builder) { packet -> onStatusPacket(packet) }
        router.register(0x80u, StatusPacket.builder) { packet -> onStatusPacket(packet) }
    }

    fun registerBatteryStatusReceiver(receiver: EmbraceBatteryStatusReceiver) {
        batteryObservers.add(receiver)
    }

    fun unregisterBatteryStatusReceiver(receiver: EmbraceBatteryStatusReceiver) {
        batteryObservers.remove(receiver)
    }

    fun registerMemoryStatusReceiver(receiver: EmbraceMemoryStatusReceiver) {
        memoryObservers.add(receiver)
    }

    fun unregisterMemoryStatusReceiver(receiver: EmbraceMemoryStatusReceiver) {
        memoryObservers.remove(receiver)
    }

    fun registerStatusUpdateReceiver(receiver: EmbraceStatusUpdateReceiver) {
        statusUpdateObservers.add(receiver)
    }

    fun unregisterStatusUpdateReceiver(receiver: EmbraceStatusUpdateReceiver) {
        statusUpdateObservers.remove(receiver)
    }

    /**
     * The optional callback receives true after the next status packet, or false if the 0x80 send
     * fails or the link drops first.
     */
    fun trigger(callback: ((Boolean) -> Unit)? = null) {

        DispatchQueues.main.async {
            // The callback is queued before the busy check, so a caller that arrives mid-refresh
            // joins the refresh already in flight.
            callback?.let { statusRefreshCallbacks.add(it) }

            if (isRefreshingStatus) {
                return@async
            }
            isRefreshingStatus = true

            val command = EmbraceCommand(
                0x80u
            )

            // Only failure is handled here; on success the refresh stays open until a status
            // packet arrives.
            control.execute(command, { success ->
                if (!success) {
                    notifyCallbacks(false)
                }
            }, null)
        }

    }

    /**
     * Fails every waiting callback and resets the busy flag, so the next trigger sends a fresh
     * request.
     */
    override fun onDisconnection() {
        notifyCallbacks(false)
    }
}
