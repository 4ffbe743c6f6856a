/*
 * Filters BLE scan results down to devices advertising under the Embrace name, pulls a serial
 * number out of their manufacturer data and hands each one to EmbraceDiscover.reportDevice, which
 * keeps the latest result per address. It also supplies the broadcast receiver that
 * EmbraceDiscover registers for adapter state changes. That receiver forwards every state to the
 * registered receivers, then starts or stops the scan. Scan failures are only logged here.
 */
package com.obrorix.embracebluetooth.discover

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice

/**
 * This class works behind the EmbraceDiscover and act as callback for the BluetoothLeScanner.
 */
class EmbraceDiscoverInternal(private val discover: EmbraceDiscover) : ScanCallback() {

    private val UPPERCASE_ADVERTISEMENT_SERIAL_NUMBER = true
    private val ADVERTISEMENT_MANUFACTURER_DATA_MIN_LENGHT = 20
    private val ADVERTISEMENT_MANUFACTURER_DATA_SERIAL_OFFSET_START = 7
    private val ADVERTISEMENT_MANUFACTURER_DATA_SERIAL_OFFSET_END = 10
    private val ADVERTISEMENT_DATA_LOCAL_NAME = "Embrace"

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)

        if (result == null) {
            return
        }

        val advertisementName = result.scanRecord?.deviceName ?: "<null>"
        val bleName = result.device.name ?: "<null>"

        // A missing name becomes the "<null>" placeholder, which never contains the marker. A
        // device therefore passes if either its advertised name or its cached device name includes
        // it.
        if (!advertisementName.contains(ADVERTISEMENT_DATA_LOCAL_NAME) && !bleName.contains(ADVERTISEMENT_DATA_LOCAL_NAME)) {
            return
        }

        val manufacturerSpecificData = result.scanRecord?.manufacturerSpecificData ?: return

        if (manufacturerSpecificData.size() == 0) {
            // No advertise Data
            return
        }

        // Only the first manufacturer entry is read, whatever its company identifier.
        val advertiseData = manufacturerSpecificData.valueAt(0)

        // The payload must be at least 21 bytes long, so a 20-byte payload is rejected.
        if (advertiseData.size <= ADVERTISEMENT_MANUFACTURER_DATA_MIN_LENGHT) {
            // No serial in advertise Data
            return
        }

        // The fourth constant is passed as a byte count, so the ten bytes at indexes 7 through 16
        // are decoded.
        val serial = String(
            advertiseData,
            ADVERTISEMENT_MANUFACTURER_DATA_SERIAL_OFFSET_START,
            ADVERTISEMENT_MANUFACTURER_DATA_SERIAL_OFFSET_END,
            Charsets.UTF_8
        )

        val rssi = result.rssi
        val address = result.device.address

        val advertisingDevice = EmbraceAdvertisingDevice(
            rssi,
            address,
            if (UPPERCASE_ADVERTISEMENT_SERIAL_NUMBER) serial.uppercase() else serial,
            result
        )

        EmbraceDiscover.logger.i(
            "Found Embrace $serial ${result.toString()} ${advertisementName} ${bleName} ${result.device.address}"
        )

        // The device is stored by address on the discover queue. A repeated result replaces the
        // earlier one until a clearing snapshot empties the map.
        discover.reportDevice(advertisingDevice)
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        EmbraceDiscover.logger.e("Scan Failed $errorCode")

        // Only logging happens here. The six-second stop that scan() already scheduled still fires
        // and restarts the scan.
        when (errorCode) {
            SCAN_FAILED_ALREADY_STARTED -> EmbraceDiscover.logger.e("Scan failed: a BLE scan with the same settings is already started by the app")
            SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> EmbraceDiscover.logger.e("Scan failed: app cannot be registered")
            SCAN_FAILED_INTERNAL_ERROR -> EmbraceDiscover.logger.e("Scan failed: internal error")
            SCAN_FAILED_FEATURE_UNSUPPORTED -> EmbraceDiscover.logger.e("Scan failed: power optimized scan feature is not supported")
            else -> EmbraceDiscover.logger.e("Scan failed with unknown error (errorCode=$errorCode)")
        }
    }

    internal val bluetoothChangesReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val btStateIntValue =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                onBluetoothStateChanged(btStateIntValue)
            }
        }
    }

    private fun onBluetoothStateChanged(state: Int) {
        // Receivers hear about every state, including transitional ones, before the scan is
        // adjusted.
        discover.notifyBluetoothChange(state)

        when (state) {
            BluetoothAdapter.STATE_OFF ->
                EmbraceDiscover.logger.i(":::: BluetoothAdapter: Bluetooth off")

            BluetoothAdapter.STATE_TURNING_ON ->
                EmbraceDiscover.logger.i(":::: BluetoothAdapter: BluetoothAdapter: Turning Bluetooth on...")

            BluetoothAdapter.STATE_ON ->
                EmbraceDiscover.logger.i(":::: BluetoothAdapter: Bluetooth on")

            BluetoothAdapter.STATE_TURNING_OFF ->
                EmbraceDiscover.logger.i(":::: BluetoothAdapter: Turning Bluetooth off...")
        }

        // scan() re-checks discovering, scanning and isEnabled, so turning on starts nothing
        // unless start was called. Every other state, TURNING_ON included, stops the scan. Its
        // snapshot empties the results while the adapter reports disabled, and its follow-up
        // scan() skips until the adapter is on.
        if (state == BluetoothAdapter.STATE_ON) {
            discover.scan()
        } else {
            discover.stopScan(false)
        }
    }
}
