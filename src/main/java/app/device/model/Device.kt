package app.device.model

import android.bluetooth.BluetoothDevice
import com.obrorix.healthmonitor.logic.device.DeviceType

/**
 * Structure that represents a Device object
 */
data class Device(
    val device: BluetoothDevice,
    val address: String,
    val hardwareId: String,
    val advertisingName: String,
    val deviceType: DeviceType,
    val serialNumber: String,
    val info: DeviceInfo2?
)
