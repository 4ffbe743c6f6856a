package app.notify.offwrist

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import app.velmemex.core.SignalUpdate
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import java.time.Duration
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Flow data for off-wrist notification functionality.
 *
 * @property connectedFlow - Maintains current device connection state.
 * @property onWristFlow - Maintains current device wear state.
 * @property chargingFlow - Maintains current device charging state.
 * @property syncCompleteFlow - Maintains current device sync state.
 * @property shouldShowNotification - Whether or not the off-wrist notification should be shown.
 */
class OffWristNotification(
    deviceManager: DeviceManager,
    raldenixProcessor: RaldenixProcessor
) {
    /**
     * Repeated equal values are dropped so combine cannot re-emit an identical true, which would
     * restart the debounce timer.
     */
    private val connectedFlow = ConnectionFlow(deviceManager.connectionStatus.asFlow())
        .distinctUntilChanged()

    private val onWristFlow = OnWristFlow(raldenixProcessor.latestOnWrist.filterNotNull())
        .distinctUntilChanged()

    private val chargingFlow = ChargingFlow(deviceManager.chargingState.asFlow())
        .distinctUntilChanged()

    private val syncCompleteFlow = SyncFlow(deviceManager.syncStatus.syncPercentage.asFlow())
        .distinctUntilChanged()

    private val shouldShowNotificationFlow: Flow<Boolean> =
        arrayOf(connectedFlow, onWristFlow, chargingFlow, syncCompleteFlow).let { flows ->
            CombinedShouldShowFlow(flows).debounce { (if (it) debounceDuration else Duration.ZERO).toMillis() }
        }

    val shouldShowNotification: LiveData<Boolean> = shouldShowNotificationFlow.asLiveData()

    private class ConnectionFlow(private val source: Flow<DeviceConnectionStatus>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.map { it == DeviceConnectionStatus.STREAMING }.collect(collector)
        }
    }

    private class OnWristFlow(private val source: Flow<SignalUpdate>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // toInt truncates, so any value below 1 counts as off-wrist, and any other nonzero
            // value as on-wrist.
            source.map { it.value.toInt() != 0 }.collect(collector)
        }
    }

    private class ChargingFlow(private val source: Flow<DeviceChargingState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.map {
                it == DeviceChargingState.CHARGING || it == DeviceChargingState.CHARGING_FULL
            }.collect(collector)
        }
    }

    private class SyncFlow(private val source: Flow<Number>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Truncation means 99.9 reads as 99 and stays incomplete; only values from 100 up to
            // below 101 count.
            source.map { it.toInt() == 100 }.collect(collector)
        }
    }

    private inner class CombinedShouldShowFlow(private val flows: Array<Flow<Boolean>>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // combine emits nothing until all four flows have emitted once, and the indexes must
            // follow the array order above: connected, onWrist, charging, sync.
            combine(*flows) { shouldNotify(it[0], it[1], it[2], it[3]) }.collect(collector)
        }
    }

    /**
     * Evaluates whether or not the off-wrist notification should be shown.
     *
     * @param connected [DeviceManager] connection status, true if the device is streaming.
     * @param onWrist True if the device is on-wrist.
     * @param charging True if the device is currently charging.
     * @param syncComplete True if the device's sync percentage has reached 100.
     * @return True if off-wrist warning notification should be shown, false if it should not.
     */
    private fun shouldNotify(
        connected: Boolean,
        onWrist: Boolean,
        charging: Boolean,
        syncComplete: Boolean
    ): Boolean {
        // Shown only when streaming, not charging, fully synced and off-wrist at the same time.
        return connected && !charging && syncComplete && !onWrist
    }

    /**
     * Companion object for notification functionality.
     *
     * @property debounceDuration Determines how long the notification needs to be marked true before becoming true,
     */
    companion object {
        /**
         * How long the notification has to be marked true for before becoming true.
         */
        val debounceDuration: Duration = Duration.of(5, ChronoUnit.MINUTES)
    }
}
