/*
 * Shows the activity-shared realtime view model's watchdog items in a Care-themed bottom sheet and
 * carries out the system actions that view model requests. While its view exists it is registered
 * as the view model's RealtimeActions handler, and onDestroyView clears that. Enabling location
 * first asks for fine-location permission, and the permission result then rechecks the location
 * service or offers app settings. Each resume rechecks for a new version and for the location
 * service.
 */
package com.obrorix.healthmonitor.ui.realtime

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.adapter.WatchdogAdapter
import app.databinding.FragmentStatusBinding
import app.device.support.hasPermission
import app.device.support.isPermissionPermanentlyDenied
import app.device.support.openAppSettings
import app.device.support.showLocationPermissionDialog
import app.realtime.RealtimeViewModel
import app.ui.sheet.FullHeightBottomSheet
import app.ui.view.setDebouncedClickAction
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.ui.MainActivity
import com.obrorix.healthmonitor.utils.LocationMonitor
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CareStatusFragment : FullHeightBottomSheet(), RealtimeActions {

    private lateinit var binding: FragmentStatusBinding

    // The main screen's view model (the activity's): its watchdog items are the ones listed here.
    private val realtimeViewModel: RealtimeViewModel by sharedViewModel()

    private val locationMonitor: LocationMonitor by inject()

    /**
     * Created on first use in setupObservers and kept by the fragment, so a recreated view reuses
     * the same adapter.
     */
    private val adapter by lazy {
        WatchdogAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Provide a Care theme to the view layout so we need to use a separate inflater (cloneInContext)
        binding = FragmentStatusBinding.inflate(
            inflater.cloneInContext(ContextThemeWrapper(activity, R.style.MaterialTheme_Care)), container, false
        )
        // Ties bound LiveData updates to the view's lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(realtimeViewModel)
        realtimeViewModel.actions = this

        // Must follow the binding assignment, because setupObservers attaches the adapter to
        // binding.recyclerView.
        setupObservers()

        binding.closeButton.setDebouncedClickAction {
            dismiss()
        }

        binding.discoverButton.setDebouncedClickAction {
            this@CareStatusFragment.findNavController().navigate(R.id.howToUseFragment)
        }

        return binding.root
    }

    private fun setupObservers() {
        // Observed with the view lifecycle, so a recreated view subscribes afresh without leaving
        // earlier observers active.
        realtimeViewModel.watchdogItemsLive
            .observe(viewLifecycleOwner) { adapter.submitList(it) }

        binding.recyclerView.adapter = adapter
    }

    override fun enableBluetooth() {
        // getDefaultAdapter gives null on devices without Bluetooth, and then nothing happens; an
        // adapter that is already on is left alone.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter ?: return
        if (!bluetoothAdapter.isEnabled) {
            bluetoothAdapter.enable()
        }
    }

    override fun enableLocation() {
        val activity = activity ?: return
        // Without the permission only the request is made; the settings check below does not run
        // until enableLocation is called again.
        if (!activity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // This request code must match the one handled in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 54321)
        } else {
            val locationRequest = LocationRequest.create()

            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)

            val task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
            task.addOnCompleteListener {
                try {
                    // A failed check is rethrown as ApiException, so success simply falls through
                    // and every failure reaches the catch.
                    val response = task.getResult(ApiException::class.java)
                    // Do nothing if the location completed successfully
                } catch (exception: ApiException) {
                    val statusCode = exception.statusCode
                    // Only RESOLUTION_REQUIRED can be fixed through a user dialog; any other
                    // status code is dropped without feedback.
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        // Cast to a resolvable exception.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            val resolvable = exception as ResolvableApiException
                            // The dialog's result is delivered to the activity under this request
                            // code, not to this fragment.
                            resolvable.startResolutionForResult(activity, 12345)
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        } catch (e: ClassCastException) {
                            // Ignore, should be an impossible error.
                        }
                    }
                }
            }
        }
    }

    override fun openSystemSettings() {
        // Does nothing when the fragment is not attached.
        val context = context ?: return

        val intent = Intent()
        // On API 26 and later the package goes in the public extra; below that it is sent as the
        // app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }

        context.startActivity(intent)
    }

    override fun startUpdate() {
        // Runs in the fragment's lifecycle scope, so it is cancelled if the fragment is destroyed;
        // it does nothing when the host is not MainActivity.
        lifecycleScope.launch {
            (activity as? MainActivity)?.checkForAppUpdate()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val activity = activity ?: return

        when (requestCode) {
            54321 -> {
                // The permission is read again instead of using grantResults, which also covers an
                // empty array from a cancelled request. A denial that is not permanent takes
                // neither branch.
                val granted = activity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                val permanentlyDenied = activity.isPermissionPermanentlyDenied(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                if (granted) {
                    locationMonitor.checkLocationService()
                } else if (permanentlyDenied) {
                    activity.showLocationPermissionDialog {
                        activity.openAppSettings()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the sheet, so changes made in the permission dialog or in system
        // settings are picked up.
        realtimeViewModel.checkForNewVersion()
        locationMonitor.checkLocationService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realtimeViewModel.actions = null
    }

    companion object
}
