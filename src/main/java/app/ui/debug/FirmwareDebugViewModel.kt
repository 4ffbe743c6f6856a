package app.ui.debug

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.raldenix.dsp.EPlusDeviceManager
import app.raldenix.dsp.FirmwareImage
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import kotlinx.coroutines.launch

class FirmwareDebugViewModel(
  private val firmwareUpgradeProvider: FirmwareUpgradeProvider,
  private val deviceManager: DeviceManager,
): ViewModel() {
  val latestImage: LiveData<FirmwareImage?> = firmwareUpgradeProvider.latestImage
  val loading: LiveData<Boolean> = firmwareUpgradeProvider.isLoading
  /**
   * Throws ClassCastException unless deviceManager is an EPlusDeviceManager. Read on each bind, so
   * a new binding shows what setDeviceFlag stored.
   */
  val upgradeSupported get() = (deviceManager as EPlusDeviceManager).isFirmwareUpgradeEnabled
  /**
   * Read on each bind, so a new binding shows what setStage stored.
   */
  val stage: FirmwareDistributionStage? get() = firmwareUpgradeProvider.stage

  fun checkForUpdates() {
    // Forces a check; cancelled if the ViewModel is cleared first.
    viewModelScope.launch {
      (deviceManager as EPlusDeviceManager).checkForFirmwareUpdate(isDebug = true)
    }
  }

  fun clearLatestImage() {
    firmwareUpgradeProvider.clearLatestImage()
  }

  fun setDeviceFlag(enabled: Boolean) {
    (deviceManager as EPlusDeviceManager).setFirmwareUpgradeEnabled(enabled)
  }

  fun setStage(stage: FirmwareDistributionStage) {
    firmwareUpgradeProvider.stage = stage
  }
}
