/*
 * Runs the strap pairing screen as a state machine: PairingViewModel's state LiveData decides what
 * every view shows, and button presses, permission and Bluetooth results, and scan outcomes move
 * that state. onCreateView binds the layout and calls setupDevice, which resets DeviceManager and
 * keeps the button disabled until the manager reports ACTIVE. A press runs checkPrerequisites,
 * then startDiscovery, which takes one scan result and either reports no devices, connects to the
 * only one, or opens SelectDeviceDialog, whose pick comes back through the shared
 * SelectDeviceViewModel. connectToDevice stores and connects the device and sets END one second
 * later. In END the button calls AppStateManager.updateState instead of restarting discovery.
 */
package com.obrorix.healthmonitor.ui.pairing

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.PairingBindingBase
import app.healthmonitor.logic.AppStateManager
import app.device.model.Device
import app.device.model.DeviceIdentifier
import app.ui.selectdevice.SelectDeviceDialog
import app.ui.selectdevice.SelectDeviceViewModel
import app.ui.view.setDebouncedClickAction
import app.ui.view.setTwoChunkTextWithIcon
import app.device.support.ErrorDialogHelper
import com.obrorix.healthmonitor.util.NetworkUtils
import app.device.support.hasPermission
import app.device.support.isPermissionPermanentlyDenied
import app.device.support.openAppSettings
import app.device.support.showLocationPermissionDialog
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.DeviceManagerMode
import com.obrorix.healthmonitor.logic.device.DeviceScanner
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Pairs the app with a strap: checks the prerequisites, scans for nearby devices
 * and connects to the chosen one.
 */
class PairingFragment : Fragment() {

    /**
     * getViewModel scopes this view model to the fragment, while getSharedViewModel on the next
     * line takes one from the host activity's scope, so a selection posted to it outside this
     * fragment still reaches the selectedDevice observer in setupDevice. LazyThreadSafetyMode.NONE
     * skips locking, which holds only while these fields are read from the main thread, as every
     * caller here does.
     */
    private val pairingViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<PairingViewModel>() }
    private val discoveryViewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<SelectDeviceViewModel>() }

    private val deviceManager by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<DeviceManager>()
    }

    private val appStorage by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<AppStorage>()
    }
    private val deviceScanner by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<DeviceScanner>()
    }

    private val timestampAgent by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<TimestampAgent>()
    }

    /**
     * Despite its name this resolves AppStateManager; its only use is updateState when the END
     * button is pressed.
     */
    private val pairingService by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<AppStateManager>()
    }

    /**
     * Assigned first in onCreateView, before setupDevice runs, because setupDevice and the state
     * observer both write to its views; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: PairingBindingBase

    /**
     * The lint suppression covers the ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS intent fired
     * from requestIgnoreBatteryOptimizations.
     */
    @SuppressLint("BatteryLife")
    private fun setupDevice() {
        // On first use the manager is initialised; on later visits the current device is
        // disconnected and the manager closed, so pairing starts from no active connection.
        if (!deviceManager.initialized) {
            deviceManager.init()
        } else {
            deviceManager.disconnectCurrentDevice()
            deviceManager.close()
        }

        // Null selections are ignored and any non-null device connects at once. LiveData hands its
        // current value to a new observer, so a selection still held when the view is recreated is
        // delivered straight away.
        discoveryViewModel.selectedDevice.observe(viewLifecycleOwner) {
            if (it != null) {
                connectToDevice(it)
            }
        }

        // The button stays disabled until managerMode emits ACTIVE; the observer below enables it
        // and disables it again whenever the mode changes away from ACTIVE.
        binding.connectButton.isEnabled = false
        pairingViewModel.setState(PairingViewModel.State.START)
        deviceManager.managerMode.observe(viewLifecycleOwner) {
            binding.connectButton.isEnabled = it == DeviceManagerMode.ACTIVE
        }

        // Ask to exclude the app from battery optimizations
        requestIgnoreBatteryOptimizations()
    }

    /**
     * Battery optimisation exemptions exist only from API 23, hence the version check.
     * context?.run skips the request when the fragment is detached, and the system dialog opens
     * only if the package is not already exempt.
     */
    private fun requestIgnoreBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context?.run {
                val packageName = packageName
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    val intent = Intent().apply {
                        action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        data = Uri.parse("package:$packageName")
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure stops pairing: internet (required only for
     * E4), then fine location permission, then manager mode. The permission dialog's callback
     * calls requestLocationPermission, and its result re-enters this method through
     * onRequestPermissionsResult with code 2.
     */
    private fun checkPrerequisites() {
        val activity = activity ?: return

        if (!NetworkUtils.isOnline(activity) && pairingViewModel.deviceType == DeviceType.E4) {
            ErrorDialogHelper.showErrorDialog(activity, R.string.notification_title_no_internet, R.string.notification_message_no_internet)
            return
        }

        if (!activity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            activity.showLocationPermissionDialog(::requestLocationPermission)
            return
        }

        // Returns with no message; the button is also disabled in this mode by the managerMode
        // observer, so a press normally cannot reach this point.
        if (deviceManager.managerMode.value != DeviceManagerMode.ACTIVE) {
            return
        }

        // DOWNLOAD_LABELS is only a brief step: startDiscovery runs right after it and sets either
        // DISCOVERING or ERROR_NO_BLUETOOTH.
        pairingViewModel.setState(PairingViewModel.State.DOWNLOAD_LABELS)

        startDiscovery()
    }

    private fun onNextButtonPressed() {
        // Uses the fragment's lifecycleScope rather than the view's, so the call is not cancelled
        // when only the view is destroyed.
        lifecycleScope.launch {
            pairingService.updateState()
        }
    }

    private fun requestBluetoothEnable() {
        // Request code 1 is matched in onActivityResult. The result code is not checked there, so
        // a refusal leads back through checkPrerequisites to ERROR_NO_BLUETOOTH and another enable
        // prompt.
        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).also {
            startActivityForResult(it, 1)
        }
    }

    private fun requestLocationPermission() {
        // Request code 2 is matched in onRequestPermissionsResult.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for code 1 repeats the whole prerequisite check, including the Bluetooth
        // check in startDiscovery.
        if (requestCode == 1) {
            checkPrerequisites()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pairing, container, false)
        // Lets the data binding observe PairingViewModel's LiveData for the view's lifetime only.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(pairingViewModel)

        setupDevice()

        pairingViewModel.setState(PairingViewModel.State.START)

        // img is the non-E4 picture used while discovering and connecting; E4 gets animated blink
        // drawables instead.
        pairingViewModel.state.observe(viewLifecycleOwner) {
            val img = R.drawable.emb_pair2
            when (it) {
                // START and all three error states first reset the screen to its start layout,
                // then the inner when adds the action specific to each error.
                PairingViewModel.State.START, PairingViewModel.State.ERROR_NO_RESULTS,
                PairingViewModel.State.ERROR_NO_BLUETOOTH, PairingViewModel.State.ERROR_DOWNLOAD_LABELS -> {
                    discoveryViewModel.clearSelection()

                    binding.connectButton.setText(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.string.pairing_start_button_e4
                        } else {
                            R.string.pairing_start_button_emb
                        }
                    )
                    binding.connectButton.visibility = View.VISIBLE
                    binding.descriptionText.visibility = View.INVISIBLE
                    binding.progressIndicator.visibility = View.INVISIBLE
                    binding.helpText.setText(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.string.pairing_start_title_e4
                        } else {
                            R.string.pairing_start_title_emb
                        }
                    )
                    binding.statusText.visibility = View.GONE
                    binding.titleText.setText(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.string.pairing_start_message_e4
                        } else {
                            R.string.pairing_start_message_emb
                        }
                    )
                    // These GONE settings override the INVISIBLE ones set a few lines above, so
                    // both views end up GONE.
                    binding.descriptionText.visibility = View.GONE
                    binding.progressIndicator.visibility = View.GONE
                    (binding.deviceImage.drawable as? AnimationDrawable)?.stop()
                    binding.deviceImage.setImageResource(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.drawable.e4_pair_no_led
                        } else {
                            R.drawable.emb_pair1
                        }
                    )
                    // The click action is bound again each time this branch runs because END
                    // rebinds the same button to onNextButtonPressed.
                    binding.connectButton.setDebouncedClickAction {
                        checkPrerequisites()
                    }

                    when (it) {
                        PairingViewModel.State.ERROR_NO_RESULTS -> {
                            ErrorDialogHelper.showErrorDialog(
                                activity,
                                R.string.pairing_no_result_title,
                                R.string.pairing_no_result_message
                            )
                            // return@observe only leaves the observer lambda; nothing follows the
                            // when, so it has the same effect as falling through.
                            return@observe
                        }
                        PairingViewModel.State.ERROR_NO_BLUETOOTH -> {
                            // Opens the system Bluetooth prompt; its result re-runs
                            // checkPrerequisites through onActivityResult.
                            requestBluetoothEnable()
                        }
                        PairingViewModel.State.ERROR_DOWNLOAD_LABELS -> {
                            ErrorDialogHelper.showErrorDialog(
                                activity,
                                R.string.pairing_no_labels_title,
                                R.string.pairing_no_labels_message
                            )
                            return@observe
                        }
                        else -> {
                        }
                    }
                }
                PairingViewModel.State.DOWNLOAD_LABELS -> {
                    // Only the text changes here; descriptionText stays GONE from the start layout
                    // until DISCOVERING makes it visible.
                    binding.descriptionText.setText(R.string.device_status_loading)
                }

                PairingViewModel.State.DISCOVERING -> {
                    // The button is hidden so no second discovery can start while a scan is
                    // running.
                    binding.connectButton.visibility = View.INVISIBLE
                    binding.descriptionText.setText(R.string.device_status_connecting)
                    binding.descriptionText.visibility = View.VISIBLE
                    binding.progressIndicator.visibility = View.VISIBLE
                    // setImageResource replaces the drawable, so the AnimationDrawable cast and
                    // start must come after it, as they do on the next lines.
                    binding.deviceImage.setImageResource(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.drawable.e4_blink_blue_fast
                        } else {
                            img
                        }
                    )

                    (binding.deviceImage.drawable as? AnimationDrawable)?.start()
                    binding.helpText.setText(R.string.pairing_progress_title)
                    binding.titleText.setText(R.string.pairing_progress_message)
                }

                PairingViewModel.State.CONNECTING -> {
                    binding.connectButton.visibility = View.INVISIBLE
                    binding.descriptionText.visibility = View.VISIBLE
                    binding.progressIndicator.visibility = View.VISIBLE
                    (binding.deviceImage.drawable as? AnimationDrawable)?.stop()
                    binding.deviceImage.setImageResource(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.drawable.e4_blink_blue_slow
                        } else {
                            img
                        }
                    )
                    (binding.deviceImage.drawable as? AnimationDrawable)?.start()
                }

                PairingViewModel.State.END -> {
                    binding.connectButton.visibility = View.VISIBLE
                    binding.descriptionText.visibility = View.INVISIBLE
                    binding.progressIndicator.visibility = View.INVISIBLE
                    binding.helpText.setText(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.string.pairing_end_title_e4
                        } else {
                            R.string.pairing_end_title_emb
                        }
                    )
                    if (pairingViewModel.deviceType == DeviceType.E4) {
                        binding.titleText.setText(R.string.pairing_end_message_e4)
                    } else {
                        binding.titleText.setTwoChunkTextWithIcon(
                            R.string.pairing_end_message_emb_1,
                            R.string.pairing_end_message_emb_2,
                            R.drawable.ic_pairing_heart
                        )
                    }
                    binding.connectButton.text = getString(R.string.pairing_end_button)
                    (binding.deviceImage.drawable as? AnimationDrawable)?.stop()
                    binding.deviceImage.setImageResource(
                        if (pairingViewModel.deviceType == DeviceType.E4) {
                            R.drawable.e4_pair_green_led
                        } else {
                            R.drawable.emb_pair3
                        }
                    )
                    binding.connectButton.setDebouncedClickAction {
                        onNextButtonPressed()
                    }

                    binding.statusText.visibility = View.VISIBLE
                    binding.statusText.text = "S/N ${appStorage.deviceSerialNumber}"

                    // removeObservers detaches every observer of state registered with this owner,
                    // so later state changes no longer update this view; END is final for the
                    // current view.
                    pairingViewModel.state.removeObservers(viewLifecycleOwner)
                }
                else -> {
                    // intentionally empty
                }
            }
        }
        return binding.root
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // requireActivity throws if the fragment is no longer attached.
        val activity = requireActivity()

        when (requestCode) {
            2 -> {
                if (activity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkPrerequisites()
                } else {
                    LoggerUtils.logWarning("Location - Permission Denied")

                    // Android may deliver empty arrays when the request is interrupted; that case
                    // counts as not permanently denied and the dialog is shown again. A permanent
                    // denial can only be undone from the app's settings page.
                    val isPermanentlyDenied = permissions.isNotEmpty() &&
                        activity.isPermissionPermanentlyDenied(permissions.first())

                    if (isPermanentlyDenied) {
                        activity.openAppSettings()
                    } else {
                        activity.showLocationPermissionDialog(::requestLocationPermission)
                    }
                }
            }
        }
    }

    private fun saveAndConnectDevice(device: Device) {
        // The device is written to storage before connectDevice is called; END later reads
        // appStorage.deviceSerialNumber for the S/N line.
        appStorage.saveCurrentDevice(device.address, device.serialNumber)
        val deviceIdentifier = DeviceIdentifier(
            serialNumber = device.serialNumber,
            deviceAddress = device.address,
            device = device
        )

        deviceManager.connectDevice(deviceIdentifier)
    }

    // ************************************************************************************************
    // Discovery
    // ************************************************************************************************

    private fun startDiscovery() {
        // getDefaultAdapter returns null on hardware without Bluetooth; then this check is skipped
        // and discovery still starts.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
            pairingViewModel.setState(PairingViewModel.State.ERROR_NO_BLUETOOTH)
            return
        }

        pairingViewModel.setState(PairingViewModel.State.DISCOVERING)

        // Only the first emission of scanResults is taken. A result that is not Devices
        // leaves the state at DISCOVERING. The launch is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // in case we have multiple devices the dialog will be displayed
            deviceScanner.scanResults.first().let { result ->
                when (result) {
                    is DeviceScanner.ScanResult.Devices -> {
                        // Three outcomes by count: zero devices sets ERROR_NO_RESULTS, exactly one
                        // connects directly, two or more open the picker dialog.
                        val devices = result.devices
                        LoggerUtils.logDebug("Found ${devices.size} devices")
                        if (devices.isEmpty()) {
                            // no devices
                            pairingViewModel.setState(PairingViewModel.State.ERROR_NO_RESULTS)
                        } else if (devices.size == 1) {
                            connectToDevice(devices.first())
                        } else {
                            // Selection is cleared before the picker opens; the chosen device then
                            // arrives through the selectedDevice observer set up in setupDevice.
                            discoveryViewModel.clearSelection()
                            SelectDeviceDialog().show(
                                parentFragmentManager,
                                "SelectDeviceDialogFragment"
                            )
                        }
                    }

                    else -> {
                        // intentionally empty
                    }
                }
            }
        }
    }

    private fun connectToDevice(device: Device) {
        // Records the current timestamp from TimestampAgent in lastDspData before the connection
        // starts.
        appStorage.lastDspData = timestampAgent.timestampInMillis
        pairingViewModel.setState(PairingViewModel.State.CONNECTING)
        saveAndConnectDevice(device)
        // END is set on a fixed 1000 ms timer, not on any result from connectDevice, so it appears
        // one second after CONNECTING whatever the connection does. The launch runs in the
        // fragment's lifecycleScope, so it still fires if only the view has been destroyed.
        lifecycleScope.launch {
            delay(1000)
            pairingViewModel.setState(PairingViewModel.State.END)
            discoveryViewModel.clearSelection()
        }
    }

    companion object
}
