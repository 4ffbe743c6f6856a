/*
 * Answers two Bluetooth status questions: whether the adapter is on, and whether BLE 5 high-speed
 * is supported.
 */
package app.device.support

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.obrorix.embracebluetooth.core.BluetoothCentral
import com.obrorix.healthmonitor.utils.BluetoothStatusProvider

internal class AndroidBluetoothStatusProvider(private val context: Context) : BluetoothStatusProvider {
    /**
     * No adapter at all reads as disabled.
     */
    override fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false

    override fun isBluetooth5Supported(): Boolean = BluetoothCentral.isBLE5HighSpeedSupported()
}
