package com.obrorix.healthmonitor.service

import android.os.Build
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import app.device.model.Device
import app.device.model.DeviceIdentifier
import app.device.model.DeviceInfo2
import app.healthmonitor.logic.TimezoneAgent
import app.notify.offwrist.OffWristNotification
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import com.obrorix.healthmonitor.utils.LocationMonitor
import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.usecase.SaveAppUsagePeriod
import com.obrorix.usage.usecase.SaveDevicePairing
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Keeps the app's process, and with it the device manager's link and file work, running while a
 * device is paired. Started with the main screen, stopped on logout or when the device is forgotten.
 * While it runs, the monitors feed the care status and the device's events become notifications
 * (the agent checks each against the user's preferences).
 */
class ForegroundService : LifecycleService() {
    private val notificationAgent: NotificationAgent by inject()
    private val deviceManager: DeviceManager by inject()
    private val connectivityMonitor: ConnectivityMonitor by inject()
    private val locationMonitor: LocationMonitor by inject()
    private var disconnectTimer: Job? = null
    private var online = false

    override fun onCreate() {
        super.onCreate()
        // Runs once per start of the service; Service's default onStartCommand keeps it sticky
        startForeground(NOTIFICATION_ID, notificationAgent.buildForegroundNotification())
        // After a restart of the app the paired device is connected again, as pairing connected it
        if (!deviceManager.initialized) {
            deviceManager.init()
            val storage = get<AppStorage>()
            val serial = storage.deviceSerialNumber
            val address = storage.deviceAddress
            if (serial != null && address != null) deviceManager.connectDevice(DeviceIdentifier(serial, address, null))
        }
        connectivityMonitor.startListening()
        locationMonitor.startListening()
        lifecycleScope.launch { get<TimezoneAgent>().checkTimezone() }
        lifecycleScope.launch { notificationAgent.showUpdateNotification(get<AppUpdateWatchdog>().checkForNewVersion()) }

        OffWristNotification(deviceManager, get()).shouldShowNotification.observe(this) {
            if (it) notificationAgent.showOffWristNotification() else notificationAgent.cancelOffWristNotification()
        }
        deviceManager.batteryLevel.observe(this) { notifyBattery() }
        deviceManager.chargingState.observe(this) { notifyBattery() }
        deviceManager.connectionStatus.observe(this) {
            disconnectTimer?.cancel()
            if (it != DeviceConnectionStatus.DISCONNECTED) return@observe notificationAgent.cancelDisconnectNotification()
            disconnectTimer = lifecycleScope.launch {
                delay(TimeUnit.HOURS.toMillis(3))
                notificationAgent.showDisconnectNotification()
            }
        }
        connectivityMonitor.connectivityStatus.observe(this) {
            // Only a lost link notifies; the monitor's first report, before the link is known, does not
            if (it.connected) notificationAgent.cancelInternetNotification() else if (online) notificationAgent.showInternetNotification()
            online = it.connected
        }
        // Once the device's versions are read, and again when they change, the usage service learns
        // of this app and the device; their cloud ids mark the biomarker samples stored from its files.
        deviceManager.deviceInfo.distinctUntilChanged().observe(this) { info ->
            val device = deviceManager.connectedDevice
            if (info != null && device != null) lifecycleScope.launch { syncUsage(device, info) }
        }
        lifecycleScope.launch {
            deviceManager.firmwareUpgraded.collect { if (it) notificationAgent.showFirmwareNotification() }
        }
    }

    /**
     * The same thresholds as the care status's battery item: at or under chargeNow asks to charge,
     * at or under low warns; charging withdraws both, a full charge says so.
     */
    private fun notifyBattery() {
        val percent = ((deviceManager.batteryLevel.value ?: return) * 100).toInt()
        val thresholds = deviceManager.batteryThresholds
        when {
            deviceManager.chargingState.value == DeviceChargingState.CHARGING_FULL -> notificationAgent.showBatteryFullNotification()
            deviceManager.chargingState.value == DeviceChargingState.CHARGING -> notificationAgent.cancelBatteryNotification()
            percent <= thresholds.chargeNow -> notificationAgent.showBatteryChargeNotification(percent)
            percent <= thresholds.low -> notificationAgent.showBatteryLowNotification(percent)
            else -> notificationAgent.cancelBatteryNotification()
        }
    }

    private suspend fun syncUsage(device: Device, info: DeviceInfo2) {
        val userId = get<AppStorage>().userId ?: return
        val now = get<TimestampAgent>().timestampInMillis
        val app = AppUsage(timestamp = now, platform = "android", sdkVersion = "${Build.VERSION.SDK_INT}",
            algorithmLibraryVersion = get<RaldenixProcessor>().version,
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(), appBundle = packageName, metadata = emptyMap())
        val pairing = DevicePairing(timestampStart = now, deviceVendor = "Obrorix", deviceModel = device.deviceType.name,
            deviceSerialNumber = device.serialNumber, firmwareVersion = info.fwVersion.toString(), metadata = emptyMap())
        val usage = get<SaveAppUsagePeriod>()
        val pairings = get<SaveDevicePairing>()
        usage.store(userId, app)
        pairings.store(userId, pairing)
        // Failures are only logged; the biomarker storage synchronizes what is stored when it needs the ids
        try {
            usage.synchronize(userId)
            pairings.synchronize(userId)
        } catch (e: Exception) {
            LoggerUtils.logError("Unable to sync usage", e)
        }
    }

    override fun onDestroy() {
        connectivityMonitor.stopListening()
        locationMonitor.stopListening()
        super.onDestroy()
    }

    companion object {
        // Apart from the ids of NotificationAgent's own slots
        private const val NOTIFICATION_ID = 100
    }
}
