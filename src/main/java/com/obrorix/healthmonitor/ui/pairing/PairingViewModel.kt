/*
 * Tracks pairing progress as LiveData starting at START, and picks the device type to pair from a
 * feature flag.
 */
package com.obrorix.healthmonitor.ui.pairing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager

class PairingViewModel(featureFlagManager: FeatureFlagManager): ViewModel() {
    val state = MutableLiveData<State>(State.START)

    /**
     * Read once at construction and never reassigned here, so a later flag change needs a new view
     * model.
     */
    var deviceType = if (featureFlagManager.hasFeatureEnabled("device_embplus_bt")) {
        DeviceType.EMBRACE_PLUS
    } else {
        DeviceType.E4
    }
        private set

    fun setState(newState: State) {
        state.value = newState
    }

    enum class State {
        START, DOWNLOAD_LABELS, DISCOVERING, CONNECTING, END, ERROR_DOWNLOAD_LABELS, ERROR_NO_RESULTS, ERROR_NO_BLUETOOTH
    }

}
