/*
 * Manages the connection to one Bluetooth peripheral and turns its GATT callbacks into status
 * changes, device information and packets. activate() and retryConnection() queue a connect on
 * bluetoothCentral. didConnect starts service discovery, and didDiscoverServices then reads
 * device-information characteristics and sets up schema characteristics for notifications or
 * writing. Values that come back in didUpdateValue either fill the shared DeviceInformation
 * builder or go to packetDispatcher as EmbracePacket. Disconnects and connect failures feed back
 * into retryConnection while active, so bluetoothCentral must be assigned before activate() or any
 * callback runs.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.embracebluetooth.core.BluetoothCentral
import com.obrorix.embracebluetooth.core.BluetoothCentralDelegate
import com.obrorix.embracebluetooth.core.BluetoothPeripheral
import com.obrorix.embracebluetooth.core.BluetoothSchema
import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.core.CentralManager
import com.obrorix.embracebluetooth.core.ConnectionStatus
import com.obrorix.embracebluetooth.core.DeviceInformationService
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.PeripheralDelegate
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.model.EmbraceIdentifier
import com.obrorix.embracebluetooth.util.TimeProvider
import java.util.UUID
import kotlin.properties.Delegates

/**
 * Removes every NUL character; all other characters are kept.
 */
internal fun String.removingNullTerminator(): String = replace("\u0000", "")

/**
 * Without a discover there is no GattErrorHandler, so every connect failure, GATT 133 included,
 * goes straight to retryConnection.
 */
class EmbraceCentral internal constructor(
    embraceIdentifier: EmbraceIdentifier,
    private val bluetoothSchema: BluetoothSchema,
    discover: BluetoothDiscover? = null
) : BluetoothCentralDelegate, PeripheralDelegate {

    companion object : EmbraceLoggerScope("EmbraceCentral")

    val embrace = embraceIdentifier

    ///// Bluetooth internal
    lateinit var bluetoothCentral: BluetoothCentral

    private val gattErrorHandler = discover?.let { GattErrorHandler(bluetoothDiscover = it, onRetry = ::retryConnection) }

    var centralDelegate: EmbraceCentralDelegate? = null
    var packetDispatcher: EmbracePacketReceiver? = null
    internal val statusObservers: MutableList<EmbraceStatusReceiver> = mutableListOf()
    internal val infoObservers: MutableList<EmbraceDeviceInformationReceiver> = mutableListOf()

    // Fires only on a real change, and CONNECTING is not logged. A change to DISCONNECTED first
    // clears the firmware revision, so info observers get the cleared info before status observers
    // hear DISCONNECTED.
    private var status by Delegates.observable(ConnectionStatus.DISCONNECTED) { _, old, new ->
        if (old != new) {
            if (new != ConnectionStatus.CONNECTING) {
                logger.i("ConnectionStatus changed $old ➡ $new")
            }
            if (new == ConnectionStatus.DISCONNECTED) {
                clearFirmwareRevision()
            }
            statusObservers.forEach { obs -> obs.onStatusChanged(new) }
        }
    }

    // Unlike status, this notifies on every assignment, even when the new info equals the old one.
    var deviceInformation: DeviceInformation? by Delegates.observable(null) { _, _, new ->
        infoObservers.forEach { receiver -> receiver.onDeviceInfoChanged(new) }
    }
        private set

    // Created lazily and never reset, so model, serial and the other fields survive reconnects;
    // only the firmware revision is cleared on disconnect.
    private var deviceInformationBuilder: DeviceInformation.Builder? = null

    // Gates retryConnection: activate() sets it and close() clears it, which stops the reconnect
    // loop.
    private var active = false

    // Monotonic millisecond stamps used only for elapsed-time logs; retryConnection zeroes them at
    // the start of each attempt.
    private var connectionTime: Long = 0
    private var discoveryTime: Long = 0
    private var startTime: Long = 0
    private var endTime: Long = 0

    // If no builder exists yet, one is created, so even the first disconnect publishes a
    // DeviceInformation built from an empty builder.
    internal fun clearFirmwareRevision() {
        val builder = deviceInformationBuilder ?: run {
            deviceInformationBuilder = DeviceInformation.Builder()
            deviceInformationBuilder!!
        }
        deviceInformation = builder.firmwareRevision(null).build()
    }

    // Bytes are decoded as UTF-8 without trimming. Values from characteristics other than the five
    // listed are ignored, but the info is still rebuilt and republished.
    private fun didUpdateDeviceInformationValue(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val builder = deviceInformationBuilder ?: run {
            deviceInformationBuilder = DeviceInformation.Builder()
            deviceInformationBuilder!!
        }

        val stringValue = String(value)

        when (characteristic.uuid) {
            DeviceInformationService.modelNumber -> {
                builder.model(stringValue)
                logger.d("Retrieved DeviceInformation.model $stringValue")
            }
            DeviceInformationService.serialNumber -> {
                builder.serial(stringValue)
                logger.d("Retrieved DeviceInformation.serial $stringValue")
            }
            DeviceInformationService.manufacturerName -> {
                builder.manufacturer(stringValue)
                logger.d("Retrieved DeviceInformation.manufacturer $stringValue")
            }
            DeviceInformationService.firmwareRevision -> {
                builder.firmwareRevision(stringValue)
                logger.d("Retrieved DeviceInformation.firmwareRevision $stringValue")
            }
            DeviceInformationService.hardwareRevision -> {
                builder.hardwareRevision(stringValue)
                logger.d("Retrieved DeviceInformation.hardwareRevision $stringValue")
            }
        }

        // Partial info is published after every value, so observers may see several incomplete
        // updates. Timing is logged only once isComplete() reports true.
        val info = builder.build()
        deviceInformation = info
        if (info.isComplete()) {
            val now = TimeProvider.getMonotonicTimeMillis()
            logger.d("didUpdateDeviceInformationValue - Elapsed from discovery: ${now - discoveryTime} connection: ${now - connectionTime} start: ${now - startTime}")
        }
    }

    // Runs the work later on bluetoothCentral's queue instead of on the calling callback thread.
    private fun execute(function: () -> Unit) {
        bluetoothCentral.queue.async { function() }
    }

    // Retries only while active, with Bluetooth not Off, and from DISCONNECTED. Setting CONNECTING
    // right away, before queuing the work, makes any second call fail the DISCONNECTED check until
    // a callback resets the status.
    private fun retryConnection() {
        if (!active) return
        if (bluetoothCentral.bluetoothState == BluetoothState.Off) return

        if (status != ConnectionStatus.DISCONNECTED) {
            logger.e("Cannot retry connection, device is not disconnected", mapOf("status" to status.string))
            return
        }

        status = ConnectionStatus.CONNECTING

        execute {
            startTime = TimeProvider.getMonotonicTimeMillis()
            connectionTime = 0
            discoveryTime = 0
            endTime = 0
            bluetoothCentral.connect()
        }
    }

    /**
     * Try to activate connection with the peripheral
     */
    fun activate() {
        // The flag is set even when Bluetooth is not on, so a later didUpdateState(On) can still
        // start the connection through retryConnection.
        if (active) return
        active = true

        if (bluetoothCentral.bluetoothState != BluetoothState.On) {
            logger.i("activate() - self.bluetoothCentral.bluetoothStatus not powered on ${bluetoothCentral.bluetoothState}, wait...")
            return
        }

        // Resets the status so the DISCONNECTED guard in retryConnection passes.
        status = ConnectionStatus.DISCONNECTED

        retryConnection()
    }

    /**
     * Remove the status observers and try to close connection with the peripheral
     */
    fun close() {
        // Status observers are dropped before disconnecting, so they do not hear the DISCONNECTED
        // that follows; info observers stay registered.
        statusObservers.clear()
        bluetoothCentral.disconnect()
        active = false
    }

    override fun didConnect(peripheral: BluetoothPeripheral) {
        connectionTime = TimeProvider.getMonotonicTimeMillis()
        status = ConnectionStatus.CONNECTED

        // Discovery results arrive in didDiscoverServices.
        peripheral.discoverServices()
    }

    override fun didDisconnect(peripheral: BluetoothPeripheral) {
        // The status must be DISCONNECTED before retryConnection, or its guard refuses. Any rescan
        // started for a GATT 133 failure is stopped first.
        status = ConnectionStatus.DISCONNECTED
        gattErrorHandler?.stopDiscovery()

        retryConnection()
    }

    override fun didDiscoverServices(peripheral: BluetoothPeripheral) {
        val services = peripheral.services

        val filteredServices = mutableListOf<UUID>().apply {
            add(DeviceInformationService.deviceInformation)
            addAll(bluetoothSchema.services.map { it.uuid })
        }

        // For device information, firmware is always read fresh and other values use a non-empty
        // cached value when present; reads come back through didUpdateValue. Other services are
        // matched against the schema, and unmatched characteristics or other options are skipped.
        for (service in services.orEmpty()) {

            if (service.uuid == DeviceInformationService.deviceInformation) {
                for (characteristic in service.characteristics) {

                    if (characteristic.uuid == DeviceInformationService.firmwareRevision) {
                        // The firmware revision is always read from the peripheral, never from the cached value
                        peripheral.readValue(characteristic)
                    } else {
                        val value = characteristic.value
                        if (value != null && value.isNotEmpty()) {
                            didUpdateDeviceInformationValue(characteristic, value)
                        } else {
                            peripheral.readValue(characteristic)
                        }
                    }
                }
            } else {
                val customService = bluetoothSchema.services.firstOrNull { it.uuid == service.uuid }
                for (characteristic in service.characteristics) {
                    val customCharacteristic = customService?.characteristics?.firstOrNull { it.uuid == characteristic.uuid }
                    when (customCharacteristic?.option) {
                        BluetoothSchema.Characteristic.Option.Notify -> {
                            bluetoothCentral.enableNotifications(characteristic)
                        }
                        BluetoothSchema.Characteristic.Option.Write -> {
                            // Write type is set before the delegate is told, so its writes use the
                            // schema's mode.
                            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            centralDelegate?.onCharacteristicReadyForWriting(characteristic, peripheral)
                        }
                        BluetoothSchema.Characteristic.Option.WriteWithoutResponse -> {
                            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            centralDelegate?.onCharacteristicReadyForWriting(characteristic, peripheral)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Stamped after the loop, once reads and notifications are queued, not when they complete.
        discoveryTime = TimeProvider.getMonotonicTimeMillis()
        logger.d("didDiscoverServices - Elapsed from connection ${discoveryTime - connectionTime} ${discoveryTime - startTime}")
    }

    override fun didFailToConnect(error: CentralManager.ConnectionError) {
        status = ConnectionStatus.DISCONNECTED
        logger.e("didFailToConnect $error")

        // A GATT 133 error with a handler present starts a new scan instead of an immediate retry;
        // all other errors retry directly.
        if (gattErrorHandler != null && GattErrorHandler.isGattError133(error)) {
            logger.e("Repeating scan because of error: $error")
            gattErrorHandler.startDiscovery()
        } else {
            retryConnection()
        }
    }

    // Only logs timing; the error code is not inspected.
    override fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, error: Int) {
        val now = TimeProvider.getMonotonicTimeMillis()
        logger.d("didUpdateNotificationState - Elapsed from discovery: ${now - discoveryTime} connection: ${now - connectionTime} start: ${now - startTime}")
    }

    override fun didUpdateState(status: BluetoothState) {
        // On Off, only the status is reset, since retryConnection would return early anyway. On
        // On, retryConnection proceeds only if activate() ran and the status is DISCONNECTED.
        // Other states are ignored, and this.status avoids the parameter shadowing the field.
        when (status) {
            BluetoothState.Off -> {
                logger.i("didUpdateState: Bluetooth off")
                this.status = ConnectionStatus.DISCONNECTED
            }
            BluetoothState.On -> {
                logger.i("didUpdateState: Bluetooth on")
                retryConnection()
            }
            else -> {}
        }
    }

    override fun didUpdateValue(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // Routes by the owning service: device information goes to the builder, and every other
        // value is wrapped as a packet.
        if (characteristic.service.uuid == DeviceInformationService.deviceInformation) {
            didUpdateDeviceInformationValue(characteristic, value)
        } else {
            logger.d("didUpdateValueFor characteristic $characteristic - $value")
            val packet = EmbracePacket(value)

            packetDispatcher?.onPacket(packet, characteristic)
        }
    }

    override fun didWriteValue(characteristic: BluetoothGattCharacteristic, error: Int) {
        // GATT status 0 means success and is passed on as a null error; any other code becomes an
        // Error carrying the number, for example 5 gives "didWriteValue GATT ERROR: 5".
        val err = if (error != 0) Error("didWriteValue GATT ERROR: $error") else null
        centralDelegate?.onCharacteristicWrite(characteristic, err)
    }

    // Duplicates are allowed, so a receiver added twice is notified twice; each unregister call
    // removes one occurrence.
    fun registerInfoReceiver(receiver: EmbraceDeviceInformationReceiver) {
        infoObservers.add(receiver)
    }

    fun registerStatusReceiver(receiver: EmbraceStatusReceiver) {
        statusObservers.add(receiver)
    }

    fun unregisterInfoReceiver(receiver: EmbraceDeviceInformationReceiver) {
        infoObservers.remove(receiver)
    }

    fun unregisterStatusReceiver(receiver: EmbraceStatusReceiver) {
        statusObservers.remove(receiver)
    }
}
