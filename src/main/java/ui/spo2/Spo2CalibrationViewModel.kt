/*
 * View model for an SpO2 calibration screen that casts the injected device manager to
 * EPlusDeviceManager and exposes its flows as LiveData. It derives three booleans from one
 * calibration status flow. Start, tag and continue requests run in viewModelScope, and each posts
 * a failure event when its device call returns false. A separate status stream records when a
 * calibration completes.
 */
package ui.spo2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import app.raldenix.dsp.EPlusDeviceManager
import app.livedata.EventLiveData

import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.DeviceSpo2CalibrationStatus
import com.obrorix.healthmonitor.model.EbfUploadDebugInfoProvider

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class Spo2CalibrationViewModel(
    deviceManager: DeviceManager,
    ebfUploadDebugInfoProvider: EbfUploadDebugInfoProvider
) : ViewModel() {

    /**
     * The cast throws ClassCastException for any other DeviceManager implementation, so
     * construction fails rather than later calls.
     */
    private val deviceManager: EPlusDeviceManager = deviceManager as EPlusDeviceManager

    val deviceDebugInfo         = deviceManager.debugInfo.asLiveData()

    val ebfDebugInfo            = ebfUploadDebugInfoProvider.debugInfo.asLiveData()

    /**
     * Backed by the infrared calibration flow, while sensorState below is backed by the red one.
     */
    val connectionState         = this.deviceManager.infraredCalibrationFlow.asLiveData()
    val sensorState             = this.deviceManager.redCalibrationFlow.asLiveData()

    /**
     * For every status exactly one of the three booleans is true, because this is the negation of
     * ACTIVE or BLOCKED.
     */
    val calibrationNotActive    = this.deviceManager.spo2CalibrationStatus
        .map { it != DeviceSpo2CalibrationStatus.ACTIVE && it != DeviceSpo2CalibrationStatus.BLOCKED }
        .asLiveData()

    val calibrationBlocked      = this.deviceManager.spo2CalibrationStatus
        .map { it == DeviceSpo2CalibrationStatus.BLOCKED }
        .asLiveData()

    val calibrationActive       = this.deviceManager.spo2CalibrationStatus
        .map { it == DeviceSpo2CalibrationStatus.ACTIVE }
        .asLiveData()

    private val lastCompletedTimeMutable = MutableLiveData<Long>()
    val lastCompletedTime : LiveData<Long> = lastCompletedTimeMutable

    private val eventQueue = EventLiveData<CalibrationUiEvent>()
    val events  : LiveData<CalibrationUiEvent> = eventQueue

    // The first status is skipped, so only later changes are reported
    val calibrationStatus: LiveData<DeviceSpo2CalibrationStatus> = this.deviceManager.spo2CalibrationStatus
        .drop(1)
        .onEach {
            // Both completion outcomes stamp the time, but only while calibrationStatus has an
            // active observer, since asLiveData collects only then.
            if (it == DeviceSpo2CalibrationStatus.DONE || it == DeviceSpo2CalibrationStatus.DONE_NO_MATCH) {
                lastCompletedTimeMutable.value = System.currentTimeMillis()
            }
        }.asLiveData()

    /**
     * A true result posts nothing, and the coroutine is cancelled if the view model is cleared
     * first.
     */
    fun startCalibration() {
        viewModelScope.launch {
            val res = deviceManager.startSpo2Calibration()
            if (!res) {
                eventQueue.post(CalibrationUiEvent.StartFailedEvent())
            }
        }
    }

    fun tagEvent() {
        viewModelScope.launch {
            val res = deviceManager.tagEvent()
            if (!res) {
                eventQueue.post(CalibrationUiEvent.TagFailedEvent())
            }
        }
    }

    fun continueCalibration() {
        viewModelScope.launch {
            val res = deviceManager.continueSpo2Calibration()
            if (!res) {
                eventQueue.post(CalibrationUiEvent.ContinueFailedEvent())
            }
        }
    }

    /**
     * The subclasses are classes rather than objects, so each failure posts a new instance.
     */
    sealed class CalibrationUiEvent {
        class StartFailedEvent: CalibrationUiEvent()
        class TagFailedEvent: CalibrationUiEvent()
        class ContinueFailedEvent: CalibrationUiEvent()
    }

}
