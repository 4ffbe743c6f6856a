package com.obrorix.embracebluetooth

/**
 * Called with the new DeviceInformation whenever it changes.
 */
internal interface EmbraceDeviceInformationReceiver {
    fun onDeviceInfoChanged(deviceInformation: DeviceInformation)
}
