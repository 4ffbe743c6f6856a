package app.aura

import com.obrorix.healthmonitor.logic.device.DeviceDataMode

/**
 * Contains information about the internal state of the device manager.
 *
 * @property lastStatusUpdateTime Last time at which the device manager received a status update from the connected device
 * @property operatingMode Current operating mode of the device manager
 * @property embFilesOnEPlus Amount of .EMB files stored on the device
 * @property lastSynchTime Last time the phone synchronized with the device
 * @property lastEmbStartTimestamp Timestamp of last .EMB start time processed
 */
data class DeviceManagerDebugInfo(
    val lastStatusUpdateTime: Long = 0,
    val operatingMode: DeviceDataMode = DeviceDataMode.NONE,
    val embFilesOnEPlus: Int = 0,
    val lastSynchTime: Long = 0,
    val lastEmbStartTimestamp: Long = 0
)
