package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.core.CentralManager
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverReceiver
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverScanMode
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice
import java.util.concurrent.atomic.AtomicBoolean

/**
 * GattErrorHandler handles "Failed to connect" BLE error (Error code 133).
 * Ensures only one rediscovery task is running at a time, by regulating the execution
 * between retries using AtomicBoolean.
 */
class GattErrorHandler(
    private val bluetoothDiscover: BluetoothDiscover,
    private val onRetry: () -> Unit
) : EmbraceDiscoverReceiver {

    /**
     * True from startDiscovery until the first device callback or stopDiscovery. Guards against
     * double registration and a second onRetry for the same scan.
     */
    private val isRegistered = AtomicBoolean(false)

    companion object {
        private const val GATT_ERROR_133 = 133

        /**
         * Evaluates if the provided [ConnectionError] represents a GATT Error 133 condition.
         */
        fun isGattError133(error: CentralManager.ConnectionError): Boolean {
            // Only peripheral errors carry a numeric status. Every other ConnectionError kind
            // returns false.
            return error is CentralManager.ConnectionError.Peripheral &&
                    error.error == GATT_ERROR_133
        }
    }

    /**
     * Safely handles cleanup of the discovery process
     */
    private fun unregisterAndStop() {
        bluetoothDiscover.unregister(this)
        bluetoothDiscover.stop()
    }

    override fun onDevicesIdentified(devices: List<EmbraceAdvertisingDevice>) {
        // Only trigger retry if this was our active registration
        if (isRegistered.compareAndSet(true, false)) {
            // The flag was already cleared atomically, so later device batches from the same scan
            // skip this. The scan stops before onRetry runs.
            unregisterAndStop()
            onRetry()
        }
    }

    /**
     * Availability changes are ignored and the registration is left as it is.
     */
    override fun onBluetoothAvailabilityChanged(availability: BluetoothState) {
    }

    fun startDiscovery() {
        // Only start and register if not already registered
        if (isRegistered.compareAndSet(false, true)) {
            bluetoothDiscover.register(this)
            bluetoothDiscover.start(EmbraceDiscoverScanMode.BALANCED)
        }
    }

    fun stopDiscovery() {
        // Runs even when nothing is registered. The flag is cleared only after cleanup, so
        // startDiscovery can register again.
        unregisterAndStop()
        // Reset the registration flag to allow discovery to be registered again later
        isRegistered.set(false)
    }
}
