package app.device.type

import androidx.lifecycle.ViewModel
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager

/**
 * The flag is read once at construction, so later flag changes leave deviceType unchanged.
 */
class DeviceTypeViewModel(featureFlagManager: FeatureFlagManager) : ViewModel() {

    // Embrace Plus when its Bluetooth feature flag is on, otherwise E4
    val deviceType = if (featureFlagManager.hasFeatureEnabled("device_embplus_bt")) {
        DeviceType.EMBRACE_PLUS
    } else {
        DeviceType.E4
    }
}
