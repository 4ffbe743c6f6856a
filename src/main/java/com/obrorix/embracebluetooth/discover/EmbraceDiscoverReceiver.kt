/*
 * Callback contract through which discovery reports Bluetooth availability changes and batches of
 * identified advertising devices.
 */
package com.obrorix.embracebluetooth.discover

import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice

interface EmbraceDiscoverReceiver {
    fun onBluetoothAvailabilityChanged(state: BluetoothState)
    fun onDevicesIdentified(devices: List<EmbraceAdvertisingDevice>)
}
