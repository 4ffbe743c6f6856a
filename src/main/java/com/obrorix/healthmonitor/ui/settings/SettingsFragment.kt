/*
 * Shows the settings bottom sheet and runs its forget-device and logout actions. onCreateView
 * inflates the data-bound layout, fills in the serial, firmware version, credits and enrollment
 * id, and wires each button to navigation or to a confirmation dialog. Confirming a dialog runs
 * doForgetDevice or doLogout. Each stops the foreground service, disconnects through DeviceManager
 * and clears stored data, then asks AppStateManager to refresh its state in a coroutine.
 */
package com.obrorix.healthmonitor.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.work.WorkManager
import app.databinding.FragmentSettingsBinding
import app.healthmonitor.logic.AppStateManager
import app.ui.settings.SettingsViewModel
import app.ui.view.setDebouncedClickAction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.service.ForegroundService
import com.obrorix.healthmonitor.storage.AppStorage
import java.time.Year
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BottomSheetDialogFragment() {

    /**
     * Assigned first thing in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSettingsBinding
    private val settingsViewModel by viewModel<SettingsViewModel>()

    private val deviceManager by inject<DeviceManager>()
    private val appStorage by inject<AppStorage>()
    /**
     * Its updateState is called after both forget-device and logout.
     */
    private val pairingRepository by inject<AppStateManager>()
    private val featureFlagManager by inject<FeatureFlagManager>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToParent is false because the fragment returns the root itself and the framework
        // attaches it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
        binding.apply {
            // Lets LiveData bound in the layout update with the view's lifecycle.
            lifecycleOwner = viewLifecycleOwner
            setViewModel(settingsViewModel)
            // The serial comes from storage, so it is shown even when no device is connected.
            serial.text = appStorage.deviceSerialNumber
            // Runs after binding is assigned, because it writes to binding.firmware.
            showConnectedSerial()

            credits.text = getString(
                R.string.format_settings_credits,
                Year.now().value.toString(),
                "3.3.7 (21091314)"
            )
        }

        // A null enrollment sets the text to null, which clears the field.
        settingsViewModel.enrollment().observe(viewLifecycleOwner) {
            binding.enrollmentId.text = it?.userInternalId
        }

        setupToolbar()

        binding.forgetDevice.setDebouncedClickAction { showForgetDeviceDialog() }

        binding.logout.setDebouncedClickAction { showLogoutDialog() }

        binding.debugButton.setDebouncedClickAction { navigateToDebug() }

        // Firmware debug screen is reachable only when both feature flags are on
        if (featureFlagManager.hasFeatureEnabled("care-app-data-debug")
            && featureFlagManager.hasFeatureEnabled("device_embplus_bt")) {

            binding.firmware.setDebouncedClickAction { navigateToFirmwareDebug() }
        }

        binding.notificationSettings.setDebouncedClickAction {
            findNavController().navigate(R.id.openNavigationSettings)
        }

        binding.regulatory.setDebouncedClickAction {
            findNavController().navigate(R.id.openRegulatory)
        }

        binding.manual.setDebouncedClickAction {
            findNavController().navigate(R.id.openManual)
        }

        return binding.root
    }

    /**
     * With no attached context no dialog is built, so the click does nothing.
     */
    private fun showForgetDeviceDialog() {
        context?.let { ctx ->
            MaterialAlertDialogBuilder(ctx).apply {
                setTitle(R.string.dialog_are_you_sure)
                setMessage(R.string.dialog_forget_message)
                // Only the positive button acts; the cancel button's null listener just dismisses
                // the dialog.
                setPositiveButton(R.string.action_forget) { _, _ -> doForgetDevice() }
                setNegativeButton(R.string.global_action_cancel, null)
                show()
            }
        }
    }

    private fun showLogoutDialog() {
        context?.let { ctx ->
            MaterialAlertDialogBuilder(ctx).apply {
                setTitle(R.string.dialog_are_you_sure)
                setMessage(R.string.dialog_logout_message)
                setPositiveButton(R.string.action_logout) { _, _ -> doLogout() }
                setNegativeButton(R.string.global_action_cancel, null)
                show()
            }
        }
    }

    private fun doForgetDevice() {
        // When the fragment is detached the service stop is skipped, but the disconnect, removal
        // and state update below still run.
        context?.apply {
            stopService(Intent(this, ForegroundService::class.java))
        }

        LoggerUtils.logWarning("User forgot pairing")

        deviceManager.disconnectCurrentDevice()
        appStorage.removeCurrentDevice()

        // Runs in the fragment's lifecycleScope, so the update is cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            pairingRepository.updateState()
        }
    }

    private fun doLogout() {
        // requireContext throws IllegalStateException when the fragment is detached, so in that
        // case none of the logout steps run.
        requireContext().apply ctx@{
            LoggerUtils.logWarning("User logout")

            this@ctx.stopService(Intent(this@ctx, ForegroundService::class.java))

            deviceManager.disconnectCurrentDevice()

            // Cancels every WorkManager request the app has queued, not only those started from
            // this screen.
            WorkManager.getInstance(this).cancelAllWork()

            // Unlike doForgetDevice, which removes only the current device, this wipes all of
            // AppStorage.
            appStorage.clear()


            activity?.let {
                // Clears every ViewModel scoped to the host activity, calling onCleared on each.
                it.viewModelStore.clear()
            }
        }

        lifecycleScope.launch {
            pairingRepository.updateState()
        }
    }

    private fun showConnectedSerial() {
        // If there is no connected device or it has no info, the firmware field keeps the layout's
        // text.
        deviceManager.connectedDevice
            ?.info
            ?.let { deviceInfo ->
                binding.firmware.text = deviceInfo.fwVersion.toString()
            }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_close)
            setNavigationOnClickListener {
                findNavController().navigateUp()
            }
        }
    }

    private fun navigateToDebug() {
        findNavController().navigate(R.id.openDebug)
    }

    private fun navigateToFirmwareDebug() {
        findNavController().navigate(R.id.openFirmwareDebug)
    }
}
