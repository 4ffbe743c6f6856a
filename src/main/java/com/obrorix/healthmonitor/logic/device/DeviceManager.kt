package com.obrorix.healthmonitor.logic.device

import androidx.lifecycle.LiveData
import app.aura.DeviceManagerDebugInfo
import app.device.model.BatteryThresholds
import app.device.model.Device
import app.device.model.DeviceIdentifier
import app.device.model.DeviceInfo2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Most observable state is LiveData. debugInfo is a StateFlow and firmwareUpgraded is a plain
 * Flow, so each needs its own way of observing.
 */
interface DeviceManager {

    /**
     * True after a *successful* call to [init].
     */
    val initialized: Boolean

    /**
     * Listen to the [DeviceManagerMode] of this manager.
     */
    val managerMode: LiveData<DeviceManagerMode>

    /**
     * This is nullable, so callers must handle null, for example when no device is connected.
     */
    val connectedDevice: Device?

    fun init()

    /**
     * This takes an identifier rather than a Device, so a scan result has to be turned into its
     * identifier first.
     */
    fun connectDevice(device: DeviceIdentifier)

    fun disconnectCurrentDevice()

    /**
     * Close the device manager and release resources.
     */
    fun close()

    /**
     * Listen to the [DeviceConnectionStatus] of the connected device.
     */
    val connectionStatus: LiveData<DeviceConnectionStatus>

    /**
     * As a StateFlow this always holds a current value. A LiveData value can be null until
     * something is posted.
     */
    val debugInfo: StateFlow<DeviceManagerDebugInfo>

    /**
     * Listen to the [DeviceChargingState] of the connected device.
     */
    val chargingState: LiveData<DeviceChargingState>

    /**
     * Listen to the battery level of the connected device.
     */
    val batteryLevel: LiveData<Float>

    /**
     * Battery thresholds for the connected device.
     */
    val batteryThresholds: BatteryThresholds

    /**
     * Listen to the [DeviceInfo2] of the connected device.
     */
    val deviceInfo: LiveData<DeviceInfo2?>

    /**
     * Time of the last established connection.
     */
    val connectionTime: Long

    /**
     * Hold the synchronization status of the device.
     */
    val syncStatus: FileSyncStatus

    /**
     * Listen to the firmware upgrade status.
     */
    val firmwareUpgraded: Flow<Boolean>

}
