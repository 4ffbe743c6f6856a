/*
 * Runs timed Bluetooth LE scans and turns matching advertisements into DeviceInfo records.
 * startScanCycle clears earlier results, starts a balanced-mode scan and arms discoveryTimer,
 * whose firing calls stopScanCycle to stop the scan and pass the filtered list to the stored
 * onComplete. Each result goes from E4ScanHandler.onScanResult into leScanCallback, which filters
 * by name, reads fixed byte offsets of the raw record and hands a DeviceInfo to didDiscoverDevice.
 * That method fills deviceMap and updates the nearestDevice and lastRSSI pair read by
 * getNearestDevice, while scan failures go to onError.
 */
package com.obrorix.empalink.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.obrorix.empalink.model.DeviceInfo
import com.obrorix.empalink.utils.DeviceLabelHandler
import com.obrorix.empalink.utils.EmpaLinkUtils
import com.obrorix.empalink.utils.EmpaLog
import com.obrorix.empalink.utils.Timeout
import kotlin.math.abs

/**
 * Collects Obrorix devices seen during one scan cycle of SCAN_CYCLE_DURATION ms and tracks the
 * one with the strongest signal.
 */
internal open class E4Scanner(private val labelHandler: DeviceLabelHandler) {

    //region e4 properties
    private var onComplete: ((devices: List<DeviceInfo>) -> Unit)? =
        null
    private var onError: ((errorCode: Int) -> Unit)? =
        null
    private var scanning = false
    /**
     * RSSI of nearestDevice as Android reports it, normally negative, so didDiscoverDevice
     * compares absolute values.
     */
    private var lastRSSI = 0
    private val btAdapter = BluetoothAdapter.getDefaultAdapter()
    private val discoveryTimer = Timeout()
    /**
     * Keyed by hardware id, so a device seen repeatedly in one cycle keeps only its latest
     * DeviceInfo.
     */
    private val deviceMap = HashMap<String, DeviceInfo>()
    /**
     * Unlike deviceMap, startScanCycle does not reset this, so it can still hold a device from an
     * earlier cycle.
     */
    private var nearestDevice: DeviceInfo? = null
    //endregion

    //region e4 handler
    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        EmpaLog.d(TAG, "LeScanCallback onLeScan, device: $device rssi $rssi scanRecord" + scanRecord.toString())
        // A var because the address suffix is appended further down.
        var name = device.name
        // Advertisers with no name, or a name without "Obrorix", are dropped before any byte
        // parsing.
        if (name == null || !name.contains("Obrorix")) {
            return@LeScanCallback
        }

        // extract info from advertising packet
        val macAddress = ByteArray(5)
        // Five bytes from index 8 and nine from index 17 are copied; a record shorter than 26
        // bytes makes arraycopy throw, which onScanResult catches and logs.
        System.arraycopy(scanRecord, 8, macAddress, 0, 5)
        val firmwareData = ByteArray(9)
        System.arraycopy(scanRecord, 17, firmwareData, 0, 9)
        val major = firmwareData[0].toInt() and 0xff
        val minor1 = firmwareData[1].toInt() and 0xff
        val minor2 = firmwareData[2].toInt() and 0xff
        val protocol = firmwareData[3].toInt() and 0xff
        val allowed = firmwareData[4].toInt() and 0xff
        // Two bytes, low byte first: 0x2C then 0x01 give 44 + 256 = 300.
        val battery = (firmwareData[5].toInt() and 0xff) + (256 * (firmwareData[6].toInt() and 0xff))
        // the hardware id is made of the last three bytes of the advertised address
        val reversedMAC =
            ByteArray(macAddress.size - 2)
        // Copies macAddress[2..4], which are scanRecord bytes 10 to 12, in their original order.
        System.arraycopy(macAddress, 2, reversedMAC, 0, reversedMAC.size)
        val hardwareId = EmpaLinkUtils.byteArray2Hex(reversedMAC).lowercase()
        val label = labelHandler.labelForHardwareId(hardwareId)
        // A missing label is only logged; the device is still recorded, with an empty
        // advertisingName.
        if (label == null) {
            EmpaLog.e(TAG, "E4 address has no match in labels.dat")
        }
        // The label is read as a decimal integer and printed as A plus five upper-case hex digits,
        // so label 42 gives A0002A; a non-numeric label makes toInt throw, ending this callback
        // through the catch in onScanResult.
        val advertisingName =
            (if (label != null && label.isNotBlank() && label != hardwareId) String.format(
                "A%05X",
                label.toInt()
            ) else "")
        // append the last three octets of the BT MAC address to the device name
        val address = device.address
        val macComponents = address.split(":").toTypedArray()
        val tagMAC: String
        // Only a six-part colon address gets the suffix: AA:BB:CC:DD:EE:FF appends its last three
        // parts reversed, giving " ffeedd".
        if (macComponents.size == 6) {
            tagMAC = macComponents[5] + macComponents[4] + macComponents[3]
            name += " " + tagMAC.lowercase()
        }
        // Inside this initializer, device still refers to the BluetoothDevice parameter; after
        // this line the name means the new DeviceInfo.
        val device = DeviceInfo(
            device,
            address,
            hardwareId,
            advertisingName,
            4,
            major,
            minor1,
            minor2,
            protocol,
            allowed,
            battery,
            name
        )
        // An empty hardware id marks the packet as corrupted, so it is logged and never reaches
        // deviceMap.
        if (device.hardwareId.isNotEmpty()) {
            EmpaLog.d(
                TAG,
                "device found: ${device.advertisingName} \u2022 ${device.serialNumber} \u2022 ${device.firmwareVersion} \u2022 ${device.allowed}"
            )
            didDiscoverDevice(device, rssi)
        } else {
            EmpaLog.e(
                TAG,
                "Found a corrupted device - ${device.advertisingName} \u2022 ${device.serialNumber} \u2022 ${device.firmwareVersion}"
            )
        }
    }

    /**
     * Adapts the legacy LeScanCallback to the BluetoothLeScanner API; this single instance is
     * passed to both startScan and stopScan, which Android needs to match them.
     */
    private val leScanHandler = E4ScanHandler(leScanCallback)

    //endregion

    /**
     * private methods
     */

    private fun didDiscoverDevice(nearestDevice: DeviceInfo, lastRSSI: Int) {
        deviceMap[nearestDevice.hardwareId] = nearestDevice

        if (this.nearestDevice == null) {
            this.nearestDevice = nearestDevice
            this.lastRSSI = lastRSSI
        } else {
            // Same device again: its newest RSSI replaces the stored one, even when weaker.
            if (this.nearestDevice!!.address == nearestDevice.address) {
                this.lastRSSI = lastRSSI
            } else {
                // A smaller absolute RSSI is the stronger signal: -50 replaces a stored -70, while
                // an equal value keeps the current device.
                if (abs(lastRSSI) < abs(this.lastRSSI)) {
                    this.nearestDevice = nearestDevice
                    this.lastRSSI = lastRSSI
                }
            }
        }
    }

    fun getNearestDevice(): DeviceInfo? {
        return nearestDevice
    }

    private fun didFailedScanning(errorCode: Int) {
        onError?.invoke(errorCode)
    }

    private fun publishResults() {
        onComplete?.invoke(getDiscoveredDevices())
    }

    private fun startScan() {
        // With Bluetooth off, this returns without scanning or calling onError; the timer still
        // ends the cycle, publishing the just-cleared map.
        if (!btAdapter.isEnabled) return
        scanning = true

        // A null filter list admits every advertiser, leaving name filtering to leScanCallback.
        btAdapter.bluetoothLeScanner.startScan(
            null,
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
            leScanHandler
        )
    }

    private fun stopScan() {
        // The ?. skips the call when getBluetoothLeScanner returns null, as Android does while
        // Bluetooth is off.
        btAdapter.bluetoothLeScanner?.stopScan(leScanHandler)
        scanning = false
    }

    companion object {

        private const val SCAN_CYCLE_DURATION: Long = 5_000

        private const val TAG = "E4Scanner"
    }

    /**
     * accessors
     */

    fun getDiscoveredDevices(): List<DeviceInfo> {
        val devices: MutableList<DeviceInfo> = ArrayList()
        for (device in deviceMap.values) {
            // Filtered entries stay in deviceMap and may still be nearestDevice; they are only
            // left out of this list.
            if (device.serialNumber.isEmpty() || device.isFaulty || device.advertisingNameMismatching()) continue
            devices.add(device)
        }
        return devices
    }

    /**
     * public methods
     */

    open fun startScanCycle(
        onComplete: (devices: List<DeviceInfo>) -> Unit,
        onError: (errorCode: Int) -> Unit
    ) {
        // Clearing first keeps the published list to devices seen in this cycle.
        deviceMap.clear()

        startScan()

        this.onComplete = onComplete
        this.onError = onError

        // Cancelling first stops a timer from an earlier cycle from ending this one; the function
        // object then calls stopScanCycle after SCAN_CYCLE_DURATION.
        discoveryTimer.cancel()
        discoveryTimer.schedule(object : () -> Unit {
            fun onTimeout() {
                stopScanCycle()
            }

            override fun invoke() {
                onTimeout()
            }

        }, SCAN_CYCLE_DURATION)
    }

    /**
     * Called by the timer or early by a client; either way the timer is cancelled before results
     * are delivered.
     */
    open fun stopScanCycle() {
        stopScan()

        discoveryTimer.cancel()
        publishResults()
    }

    inner class E4ScanHandler(private val leScanCallback: BluetoothAdapter.LeScanCallback) :
        ScanCallback() {
        private val TAG = "E4ScanHandler"

        /**
         * Batch results are only counted in the log; with the default report delay of zero,
         * results arrive through onScanResult instead.
         */
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            EmpaLog.d(TAG, "SensorScanner onBatchScanResults, results: " + results.size)

        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            when (errorCode) {
                ScanCallback.SCAN_FAILED_ALREADY_STARTED ->
                    EmpaLog.e(TAG, "Scan failed: a BLE scan with the same settings is already started by the app")
                ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED ->
                    EmpaLog.e(TAG, "Scan failed: app cannot be registered")
                ScanCallback.SCAN_FAILED_INTERNAL_ERROR ->
                    EmpaLog.e(TAG, "Scan failed: internal error")
                ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED ->
                    EmpaLog.e(TAG, "Scan failed: power optimized scan feature is not supported")
                else ->
                    EmpaLog.e(TAG, "Scan failed with unknown error (errorCode=$errorCode)")
            }
            // The timer keeps running after a failure, so onComplete still follows onError.
            didFailedScanning(errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            EmpaLog.d(TAG, "SensorScanner onScanResult, callbackType: $callbackType result $result")

            try {
                val device = result.device
                val rssi = result.rssi
                // The !! throws when a result has no scan record; the catch below turns this, like
                // any parsing error in leScanCallback, into a log entry.
                val record = result.scanRecord!!
                val scanRecord = record.bytes
                val deviceName = device.name
                val deviceScanName = record.deviceName
                // Both name sources are compared only for logging; leScanCallback reads
                // device.name.
                if (deviceName == null && deviceScanName != null) {
                    EmpaLog.d(TAG, "SensorScanner onScanResult, bad deviceName but found deviceScanName: $deviceScanName")
                } else if (deviceName != null && deviceScanName != null && deviceName != deviceScanName) {
                    EmpaLog.d(TAG, "SensorScanner onScanResult, deviceName and deviceScanName found but not equals, deviceScanName: $deviceScanName deviceName: $deviceName")
                }
                leScanCallback.onLeScan(device, rssi, scanRecord)
            } catch (e: Exception) {
                EmpaLog.e(TAG, "onScanResult failed decoding advertising packet", e)
            }
        }

    }
}
