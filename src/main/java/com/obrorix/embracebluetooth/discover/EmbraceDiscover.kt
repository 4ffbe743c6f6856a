package com.obrorix.embracebluetooth.discover

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.core.DispatchQueues
import com.obrorix.embracebluetooth.core.DispatchWorkItem
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice

/**
 * Scans in 6000 ms windows. A snapshot is published every 2000 ms. At the end of a window the scan
 * stops, a final snapshot is published and the collected devices are cleared, then a new scan
 * starts 200 ms later. For example: scan at 0, snapshots at 2000 and 4000, stop at 6000, rescan
 * near 6200.
 */
class EmbraceDiscover(context: Context) : BluetoothDiscover {

    /**
     * The last collection of advertising devices detected.
     */
    var nearbyDevices = arrayListOf<EmbraceAdvertisingDevice>()
        private set

    /**
     * It represents whether scanning should be active or not.
     */
    var discovering = false
        private set

    /**
     * It represents whether this class receive discovered devices. This value is active when [discovering] is true.
     */
    private var scanning = false

    /**
     *  Defines which BLE scan mode to use. Possible values are:
     *  - [ScanSettings.SCAN_MODE_LOW_POWER]: Lowest power.
     *  - [ScanSettings.SCAN_MODE_BALANCED]: Balanced power and latency.
     *  - [ScanSettings.SCAN_MODE_LOW_LATENCY]: Lowest latency, the most aggressive scanning. Preferred method of scanning if the application is in foreground.
     *  - [ScanSettings.SCAN_MODE_OPPORTUNISTIC]: No results will be delivered in this mode if no other client actively scanning. This scan mode is power saving. Provided for apps which do not want to trigger a BLE scan by them selves. The app will receive same scan results as received by other scanner clients.
     *  Defaults to [ScanSettings.SCAN_MODE_LOW_LATENCY].
     */
    private var scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY

    /**
     * The internal runnable that stops the scan.
     */
    private var work: DispatchWorkItem? = null

    /**
     * The internal runnable that collect the scannedDevices at a specific intervals.
     */
    private var snapshotWork: DispatchWorkItem? = null

    /**
     * It is used to collect the discovered devices and then notify them to the delegated objects.
     */
    private val scannedDevices = hashMapOf<String, EmbraceAdvertisingDevice>()

    /**
     * Lazy, and built with this object, so scan results and Bluetooth broadcasts report back here.
     * The init block creates it on first use.
     */
    private val internalDiscover: EmbraceDiscoverInternal by lazy { EmbraceDiscoverInternal(this) }

    private val queue = DispatchQueues.serialQueueWithName("EmbraceDiscover")

    private val receivers = mutableSetOf<EmbraceDiscoverReceiver>()

    init {
        // register for bluetooth state changes
        context.registerReceiver(
            internalDiscover.bluetoothChangesReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    /**
     * Returns the current Bluetooth availability state.
     */
    val availability: BluetoothState
        get() = BluetoothState(bluetoothAdapter.state)

    internal val bluetoothAdapter: BluetoothAdapter
        @Suppress("DEPRECATION")
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Ignored while already discovering, so a different scan mode only takes effect after stop().
     */
    override fun start(scanMode: EmbraceDiscoverScanMode) {
        if (discovering) {
            return
        }

        logger.i("start")
        this.scanMode = when (scanMode) {
            EmbraceDiscoverScanMode.LOW_LATENCY -> ScanSettings.SCAN_MODE_LOW_LATENCY
            EmbraceDiscoverScanMode.BALANCED -> ScanSettings.SCAN_MODE_BALANCED
        }

        queue.sync {
            discovering = true
            scan()
        }
    }

    override fun stop() {
        if (!discovering) {
            return
        }

        logger.i("stop")
        queue.sync {
            stopScan()
            discovering = false
        }
    }

    override fun register(receiver: EmbraceDiscoverReceiver) {
        queue.sync {
            if (!receivers.contains(receiver)) {
                receivers.add(receiver)
            }
        }
    }

    override fun unregister(receiver: EmbraceDiscoverReceiver) {
        queue.sync {
            receivers.remove(receiver)
        }
    }

    /**
     * Does nothing unless discovering, not already scanning, and Bluetooth is enabled. A later
     * STATE_ON broadcast calls this again.
     */
    internal fun scan() {
        if (!discovering) {
            logger.i("scan (skip due to !discovering)")
            return
        }

        if (scanning) {
            logger.i("scan (skip due to already scanning)")
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            logger.i("scan (skip due to NOT poweredOn)")
            return
        }

        logger.d("scan")

        val scanner = bluetoothAdapter.bluetoothLeScanner
        // Match mode and callback type need API 23. Below that, the requested scan mode is ignored
        // and low latency is used.
        val scanSettings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScanSettings.Builder()
                .setScanMode(scanMode)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()
        } else {
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        }

        // Set before scheduling, because scheduleSnapshot only schedules while scanning is true.
        scanning = true
        scanner.startScan(null, scanSettings, internalDiscover)

        scheduleStop()
        scheduleSnapshot()
    }

    /**
     * restart is true only at the end of a timed window. The Bluetooth-state path passes false, so
     * no rescan is queued. The scanner is stopped only while the adapter is enabled.
     */
    internal fun stopScan(restart: Boolean = false) {
        logger.d("stopScan")
        work?.let { queue.cancel(it) }
        work = null

        snapshotWork?.let { queue.cancel(it) }
        snapshotWork = null
        if (bluetoothAdapter.isEnabled) {
            val scanner = bluetoothAdapter.bluetoothLeScanner
            scanner.stopScan(internalDiscover)
        }

        // Queued behind device reports already posted, so the final snapshot includes them before
        // the collection is cleared.
        queue.async {
            snapshot(true)
            scanning = false
            if (restart) {
                queue.asyncAfter(200) {
                    scan()
                }
            } else if (discovering) {
                scan()
            }
        }
    }

    /**
     * Devices are sorted strongest signal first, e.g. RSSI -40 before -70. Each snapshot gets a
     * new list. Periodic snapshots keep accumulating; only the end-of-window call clears. With
     * Bluetooth disabled, receivers are sent an empty list.
     */
    internal fun snapshot(clearScanned: Boolean = false) {
        if (bluetoothAdapter.isEnabled) {
            val sortedScannedDevices =
                scannedDevices.values.sortedByDescending { it.RSSI }
            nearbyDevices = ArrayList(sortedScannedDevices)
            if (clearScanned) {
                scannedDevices.clear()
            }
        } else {
            nearbyDevices = arrayListOf()
            scannedDevices.clear()
        }
        notifyReceivers()
    }

    /**
     * When the window ends, stopScan(true) runs, which schedules the next scan.
     */
    private fun scheduleStop() {
        logger.d("scheduleStop")

        val runnable = DispatchWorkItem {
            logger.d("DispatchWorkItem - scheduleStop")
            stopScan(true)
        }
        work = runnable
        queue.asyncAfter(6000, runnable)
    }

    /**
     * Re-schedules itself every 2000 ms until it is cancelled or scanning becomes false.
     */
    private fun scheduleSnapshot() {
        if (!scanning) {
            logger.d("scheduleSnapshot - skip - not scanning")
            return
        }

        logger.d("scheduleSnapshot")

        val runnable = DispatchWorkItem {
            logger.d("DispatchWorkItem - scheduleSnapshot")
            snapshot()
            scheduleSnapshot()
        }
        snapshotWork = runnable
        queue.asyncAfter(2000, runnable)
    }

    /**
     * Keyed by address, so a newer advertisement from the same device replaces the older one and
     * its latest RSSI wins.
     */
    internal fun reportDevice(device: EmbraceAdvertisingDevice) {
        queue.async {
            scannedDevices[device.address] = device
        }
    }

    /**
     * Receivers are called on the main queue. They read nearbyDevices when that task runs.
     */
    private fun notifyReceivers() {
        queue.sync {
            receivers.forEach { delegate ->
                DispatchQueues.main.async {
                    delegate.onDevicesIdentified(nearbyDevices)
                }
            }
        }
    }

    internal fun notifyBluetoothChange(state: Int) {
        queue.sync {
            receivers.forEach { delegate ->
                DispatchQueues.main.async {
                    delegate.onBluetoothAvailabilityChanged(BluetoothState(state))
                }
            }
        }
    }

    companion object : EmbraceLoggerScope("EmbraceDiscover")
}
