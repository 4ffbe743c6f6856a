/*
 * Turns a scanned advertising device into a Device record tied to the platform's Bluetooth device
 * for that address. It returns null when the phone has no default Bluetooth adapter. The hardware
 * id, type and versions are fixed values, not read from the advertisement.
 */
package app.raldenix.dsp

import android.bluetooth.BluetoothAdapter
import app.device.model.Device
import app.device.model.DeviceInfo2
import app.device.support.AppVersion
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.logic.device.plus.EPlusDeviceMapper

class EmbracePlusDeviceMapper : EPlusDeviceMapper {

    /**
     * Fetched on first use and kept for later calls, including when it is null.
     */
    private val bluetoothAdapterLazy = lazy { BluetoothAdapter.getDefaultAdapter() }
    private val bluetoothAdapter: BluetoothAdapter?
        get() = bluetoothAdapterLazy.value

    override fun mapToDevice(device: EmbraceAdvertisingDevice): Device? {

        val adapter = bluetoothAdapter ?: return null

        return adapter.getRemoteDevice(device.address)?.let { btDevice ->

            Device(
                device = btDevice,
                serialNumber = device.serial,
                address = device.address,
                advertisingName = "",
                deviceType = DeviceType.EMBRACE_PLUS,
                hardwareId = "EmbracePlus",
                info = DeviceInfo2(
                    hwVersion = AppVersion(0, 0),
                    fwVersion = AppVersion(0, 0, 0, 0)
                )
            )
        }
    }
}
