/*
 * Turns Bluetooth discovery callbacks into one shared flow of EmbracePlus scan results. Discovery
 * is registered and started when the first collector subscribes. It is unregistered and stopped
 * when the last collector leaves. The flow is shared in this class's MainScope with no replay, so
 * a new subscriber sees only batches found after it joins.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverReceiver
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverScanMode
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice
import com.obrorix.embracebluetooth.model.EmbraceDeviceModel
import com.obrorix.healthmonitor.logic.device.DeviceScanner
import com.obrorix.healthmonitor.logic.device.plus.EPlusDeviceMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

class EPlusScanner(
    private val embraceDiscover: BluetoothDiscover,
    private val deviceMapper: EPlusDeviceMapper,
) : DeviceScanner, CoroutineScope by MainScope() {
    private companion object {
        /**
         * Zero replay means a batch found before a subscriber joined is never delivered to it.
         */
        const val EVENTS_REPLAY = 0
    }

    override val scanResults: Flow<DeviceScanner.ScanResult> = callbackFlow {
        val receiver = object : EmbraceDiscoverReceiver {
            override fun onDevicesIdentified(devices: List<EmbraceAdvertisingDevice>) {
                // Devices of other models are dropped, and so are devices the mapper returns null
                // for. A batch is still emitted when nothing is left.
                val embracePlusDevices = devices
                    .filter { it.model == EmbraceDeviceModel.EmbracePlus }
                    .mapNotNull { deviceMapper.mapToDevice(it) }
                if (!isClosedForSend) {
                    // When the channel buffer is full, this waits on the callback thread instead
                    // of dropping the batch.
                    trySendBlocking(DeviceScanner.ScanResult.Devices(embracePlusDevices))
                }
            }

            // Availability changes produce no scan result.
            override fun onBluetoothAvailabilityChanged(availability: BluetoothState) = Unit
        }

        // The receiver is registered before the scan starts, so results from the start of the scan
        // have somewhere to go.
        embraceDiscover.register(receiver)
        embraceDiscover.start(EmbraceDiscoverScanMode.LOW_LATENCY)

        // Runs when sharing stops after the last subscriber leaves, which unregisters the receiver
        // and stops the scan.
        awaitClose {
            embraceDiscover.unregister(receiver)
            embraceDiscover.stop()
        }
    }.shareIn(this, SharingStarted.WhileSubscribed(), EVENTS_REPLAY)
}
