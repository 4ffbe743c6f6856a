/*
 * Looks up a Bluetooth device object for a hardware address through the default adapter, or
 * returns null when there is no adapter.
 */
package app.device.support

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.obrorix.healthmonitor.utils.BluetoothDeviceProvider

/**
 * Android implementation for Bluetooth device provider.
 */
internal class AndroidBluetoothDeviceProvider(private val context: Context) : BluetoothDeviceProvider {
    override fun getRemoteDevice(address: String): BluetoothDevice? {
        val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return null

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        return bluetoothAdapter.getRemoteDevice(address)
    }
}
