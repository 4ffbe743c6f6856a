/*
 * Callback told whenever device information changes, with null allowed.
 */
package com.obrorix.embracebluetooth

interface EmbraceDeviceInformationReceiver {
    fun onDeviceInfoChanged(deviceInformation: DeviceInformation?)
}
