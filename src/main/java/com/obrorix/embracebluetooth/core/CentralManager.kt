package com.obrorix.embracebluetooth.core

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import com.obrorix.embracebluetooth.util.getGattStatusMessage
import com.obrorix.embracebluetooth.util.isGattSuccess
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.obrorix.embracebluetooth.util.getProfileStateMessage
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Extracts the log properties from a [BluetoothGatt] instance.
 *
 * @param gatt The [BluetoothGatt] instance from which to extract properties.
 * @return A map object containing relevant log properties.
 */
@SuppressLint("MissingPermission")
internal fun getLogProperties(gatt: BluetoothGatt) = mapOf(
    "gatt" to gatt.toString(),
    "macAddress" to gatt.device.address,
    "deviceName" to gatt.device.name,
)

/**
 * Logs a message with GATT status information.
 *
 * @param logger The EmbraceLogger to log the message.
 * @param message The log message.
 * @param status The GATT status (e.g., [BluetoothGatt.GATT_SUCCESS]).
 * @param gatt The [BluetoothGatt] instance, if available.
 */
internal fun logGattStatus(
    logger: EmbraceLogger,
    message: String,
    status: Int,
    gatt: BluetoothGatt?
) {
    // The status entry is always present. GATT entries are added only when a gatt is given.
    val statusProperties = mapOf("status" to status.getGattStatusMessage())
    val gattProperties = gatt?.let { getLogProperties(it) } ?: emptyMap()
    val properties = statusProperties + gattProperties
    // Success is logged at debug level and any other status at error level.
    if (status.isGattSuccess()) {
        logger.d(message, properties)
    } else {
        logger.e(message, properties)
    }
}

class CentralManager(
    override val peripheralAddress: String,
    override val centralDelegate: BluetoothCentralDelegate,
    override val peripheralDelegate: PeripheralDelegate,
    private val context: Context,
    override val queue: SerialQueue = DispatchQueues.serialQueueWithName("com.obrorix.embraceplus.bluetooth-$peripheralAddress"),
) : BluetoothCentral, @Suppress("DEPRECATION") BluetoothGattCallback(), BluetoothPeripheral {

    ///////////////////////////////////////////////////////////////////////////
    // Statics
    companion object : EmbraceLoggerScope("CentralManager") {
        /** Timeout for a gatt connection response. */
        const val GATT_CONNECTION_RESPONSE_TIMEOUT_MS = 10000L
        const val BLE_COMMAND_RESPONSE_TIMEOUT_MS = 30000L

        const val BLUETOOTH_PROFILE_STATE_UNKNOWN = -1
        /**
         * Client Characteristic Configuration descriptor from the Bluetooth GATT specification.
         * Writing it turns peripheral notifications on or off.
         */
        internal val NOTIFICATION_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public properties

    /** Current status of the peripheral */
    override var state: PeripheralStatus = PeripheralStatus.Undetermined
        set(newValue) {
            val oldValue = field
            field = newValue
            logger.d("state changed $oldValue ➡ $newValue")
        }

    var peripheral: BluetoothDevice? = null
        private set

    ///////////////////////////////////////////////////////////////////////////
    // Private properties
    private val gatt: BluetoothGatt? get() = btGattMap[peripheralAddress]

    private var servicesDiscoveredNotified = false
    private var servicesDiscoveryRequested = false
    private val btGattMap = HashMap<String, BluetoothGatt?>()

    private val bluetoothAdapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()
    private var internalState = InternalState.Initialized

    /** Used to guarantee operations are executed in the order they were queued.
     * BLE operations cannot be performed in parallel. An operation must complete before another one
     * can begin (readValue, writeValue, enableNotifications).  */
    private val bleRequests = ArrayList<(gatt: BluetoothGatt) -> Unit>()
    /**
     * Atomic so the compareAndSet steps in setBusyAndProceedWithQueue let only one caller claim
     * the BLE link at a time.
     */
    private val busy = AtomicBoolean(false)

    /** Detects when a gatt connection failed to complete. */
    private val connectionWatchdog = BluetoothWatchdog(queue, GATT_CONNECTION_RESPONSE_TIMEOUT_MS) {
        logger.i("Gatt connection timeout after 10s, closing gatt...")
        forceCloseGatt()
    }

    /** Detects when a BLE command did not receive a response. */
    private val bleCommandWatchdog = BluetoothWatchdog(queue, BLE_COMMAND_RESPONSE_TIMEOUT_MS) {
        logger.i("BLE command timeout after 30s, closing gatt...")
        forceCloseGatt()
    }

    /** Last status and profile state reported by onConnectionStateChange. */
    private var lastGattStatus = -1
    private var lastGattNewState = -1

    /** BroadcastReceiver to be notified for Bluetooth-related changes. */
    private val bluetoothChangesReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val action = intent.action ?: return
            logger.i("bluetoothChangesReceiver action: $action, extras: ${intent.extras?.keySet()?.joinToString { it }}")
            intent.extras?.keySet()?.forEach { key ->
                logger.i("bluetoothChangesReceiver action: $action, EXTRA: $key --> ${intent.extras?.get(key)}")
            }
            if (action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            // Int.MIN_VALUE stands in for a missing extra. If both extras are missing they compare
            // equal, so the intent is ignored by the check below.
            val previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Int.MIN_VALUE)
            val newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
            // make sure this is a *new* state
            if (previousState == newState) return
            logger.i("ACTION_STATE_CHANGED $previousState -> $newState, bondState: ${peripheral?.bondState}")

            // The state is re-read from the adapter rather than taken from the intent extras.
            val stateNow = bluetoothState
            queue.async {
                when (stateNow) {
                    BluetoothState.On -> onBluetoothTurnedOn()
                    BluetoothState.Off -> onBluetoothTurnedOff()
                    else -> {}
                }
            }

            // The delegate is always told on the queue, including states other than On and Off.
            queue.async {
                centralDelegate.didUpdateState(stateNow)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    init {
        val filter = IntentFilter().also {
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            it.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            it.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            it.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            // High priority so this receiver gets ordered broadcasts such as
            // ACTION_PAIRING_REQUEST ahead of lower-priority receivers.
            it.priority = 999
        }
        context.registerReceiver(bluetoothChangesReceiver, filter)
        logger.i("BroadcastReceiver registered.")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods

    private fun clearBle() {
        clearQueue()
        // Remove relevant entry from the gatt map and close it
        btGattMap.remove(peripheralAddress)?.close()
        // Resetting to -1 makes the next connection's first state callback count as coming from
        // "not connected".
        lastGattStatus = -1
        lastGattNewState = -1
        bleCommandWatchdog.reset()
    }

    /**
     * Clears the BLE command queue.
     * Note: this method must be called within the [queue]
     */
    private fun clearQueue() {
        bleRequests.clear()
        busy.set(false)
    }

    /**
     * Called when our Bluetooth peripheral connects.
     * NOTE: This requests an MTU change; `onMtuChanged` is called when it completes.
     * @param gatt The BluetoothGatt instance
     */
    private fun didConnect(gatt: BluetoothGatt) {
        logger.i("didConnect", getLogProperties(gatt))
        // Stops the 10000 ms connection watchdog armed in internalConnect.
        connectionWatchdog.responseProcessed()

        // Reset these values, in case we're reconnecting after previously
        // performing service discovery.
        servicesDiscoveryRequested = false
        servicesDiscoveredNotified = false

        // Connection completed, but ensure no other commands are running
        if (busy.get()) {
            // didConnect is only reached from a not-connected state. A command still holding busy
            // here would block the MTU request that follows.
            throw IllegalStateException("Peripheral connected but CentralManager already busy!")
        }

        // Connection complete, immediately request MTU change
        queueBleRequest { validGatt: BluetoothGatt ->
            validGatt.requestMtu(511)
        }
    }

    /**
     * Called when the peripheral connection is terminated
     * @param gatt The relevant gatt instance
     * @param reason The reason-code passed from Android
     */
    private fun didDisconnect(gatt: BluetoothGatt, reason: Int) {
        logger.i("didDisconnect", getLogProperties(gatt) + mapOf(
            "reason" to reason,
        ))
        // Clearing and notifying run together on the queue, so the delegate sees an already empty
        // request queue and map.
        queue.async {
            clearBle()
            centralDelegate.didDisconnect(this)
        }
    }

    /**
     * Called when the peripheral connection fails to initiate.
     * @param gatt The relevant gatt instance
     * @param error The error reported by Android
     */
    private fun didFailedToConnect(gatt: BluetoothGatt, error: Int) {
        logger.e("didFailToConnect", getLogProperties(gatt) + mapOf(
            "reason" to error,
        ))
        // A failed attempt also counts as the answer the connection watchdog waits for.
        connectionWatchdog.responseProcessed()
        // Remove relevant entry from the gatt map and close it
        queue.async {
            clearBle()
            centralDelegate.didFailToConnect(ConnectionError.Peripheral(error))
        }
    }

    /**
     * Ensures the callback was received for the current gatt instance.
     * If this method returns false, the gatt instance should therefore be assumed to be invalid.
     *
     * @param callbackName The name of the method calling this internally.
     * @param gatt The relevant Bluetooth API gatt instance
     * @return true if the callback is valid, else false
     */
    private fun ensureValidGatt(
        callbackName: String,
        gatt: BluetoothGatt,
    ): Boolean {
        // A callback from a gatt that is no longer in the map is closed and ignored. A callback
        // from a different gatt than the active one closes both, and forceCloseGatt reports a
        // disconnect.
        val activeGatt = this.gatt
        if (activeGatt == null) {
            // Unable to find this gatt in the map? It's leaked!
            logger.e(
                "Received callback for a leaked gatt instance, closing leaked gatt",
                getLogProperties(gatt) + mapOf("callbackName" to callbackName, "gattMap" to btGattMap.toString()),
            )
            gatt.close()
            return false
        } else if (gatt != activeGatt) {
            logger.e(
                "Received callback for another gatt instance, closing current and other gatt",
                getLogProperties(gatt) + mapOf("callbackName" to callbackName, "gattMap" to btGattMap.toString()),
            )
            gatt.close()
            forceCloseGatt()
            return false
        }
        return true
    }

    /**
     * Force close this gatt when we are aware that the Central will not receive any
     * further callbacks.
     */
    private fun forceCloseGatt() {
        // Does nothing when no gatt is stored. Otherwise it marks the peripheral disconnected and
        // lets didDisconnect clear the map and notify the delegate on the queue.
        this.gatt?.let {
            state = PeripheralStatus.Disconnected
            didDisconnect(it, 22)
        }
    }

    /**
     * Internal only. After the peripheral is disconnected & bluetooth turned on, this establishes the connection.
     * Perform the connect operation
     */
    private fun internalConnect() {
        // Make sure it's been disconnected in order to connect
        if (state != PeripheralStatus.Disconnected && state != PeripheralStatus.Undetermined) {
            // Precondition: only Disconnected or Undetermined may start a connection. Any other
            // state throws rather than opening a second gatt.
            logger.e("connect() skipped - status not ready or maybe already connecting $state")
            throw IllegalArgumentException("{CentralManager} connect() when status not `Status.disconnected`")
        }

        // make sure bluetooth is turned on
        if (bluetoothState != BluetoothState.On) {
            centralDelegate.didFailToConnect(ConnectionError.PoweredOff)
            return
        }

        // Look up the peripheral
        val mPeripheral = bluetoothAdapter.getRemoteDevice(peripheralAddress)
        if (mPeripheral == null) {
            centralDelegate.didFailToConnect(ConnectionError.PeripheralIdentifierInvalid)
            return
        }
        // Cache for later use
        peripheral = mPeripheral

        logger.i("perform connect ${peripheralAddress} ${mPeripheral.name} ${mPeripheral.address}")

        // Remove existing gatt from the map if one exists and close it.
        // It should hopefully never happen that this triggers...
        btGattMap.remove(peripheralAddress)?.close()

        // Now, we request connection with the underlying Android component
        val mGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Prefer LE 2M, but fall back to 1M if not supported
            val preferredPhy = if (bluetoothAdapter.isLe2MPhySupported) {
                BluetoothDevice.PHY_LE_2M_MASK
            } else {
                BluetoothDevice.PHY_LE_1M_MASK
            }
            // autoConnect is false, so this is a direct connection attempt. Passing queue.handler
            // delivers gatt callbacks on the same queue as the command closures.
            mPeripheral.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE, preferredPhy, queue.handler)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPeripheral.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
            } else {
                mPeripheral.connectGatt(context, false, this)
            }
        }
        logger.i("gatt created", getLogProperties(mGatt))
        // Requests left from an earlier connection are only logged. They stay queued and run once
        // the new gatt is in the map.
        if (bleRequests.isNotEmpty()) {
            logger.e("BLE commands pending from a previous connection! Number of commands: ${bleRequests.size}")
        }

        // Cache for later use
        btGattMap[peripheralAddress] = mGatt
        connectionWatchdog.addPendingCommand()
    }

    /**
     * Called when Bluetooth is turned off.
     */
    private fun onBluetoothTurnedOff() {
        // Mark the peripheral disconnected before dropping the gatt and the queued requests, since
        // no more callbacks are expected once the radio is off.
        state = PeripheralStatus.Disconnected
        clearBle()
    }

    /**
     * @param command The bluetooth gatt command to perform
     */
    private fun queueBleRequest(command: (gatt: BluetoothGatt) -> Unit) {
        // Every queued request adds one pending command to the 30000 ms watchdog, and every
        // response removes one. A response that never comes leads to forceCloseGatt.
        bleRequests.add(command)
        bleCommandWatchdog.addPendingCommand()
        setBusyAndProceedWithQueue()
    }

    /**
     * Private helper method to flush the BLE Request queue until a request has been sent or the
     * queue is empty.
     * Note: this must be called within the BLE handler thread.
     */
    private fun setBusyAndProceedWithQueue() {
        // Check if can mark as busy
        if (!busy.compareAndSet(false, true)) return

        // Try and get a GATT to attempt to do a command
        val mGatt = gatt
        // With no gatt, busy is released and the command stays queued. It runs once a gatt exists
        // and another request or response flushes the queue.
        if (mGatt == null) {
            logger.i("[flushBleRequests] current gatt is null")
            busy.compareAndSet(true, false)
            return
        }

        // Get the next command from the queue
        val command = bleRequests.removeFirstOrNull()
        // An empty queue just releases busy, so the next queueBleRequest can start right away.
        if (command == null) {
            busy.compareAndSet(true, false)
            return
        }

        // The command runs later on the queue, and busy stays true after it is sent. Only a
        // response callback, through setNotBusyAndProceedWithQueue, releases busy and starts the
        // next request.
        queue.async {
            // Do the command, when the response is received either:
            // a) onServicesDiscovered() is called when discoverServices has completed
            // b) onCharacteristicRead() is called when a characteristic has been read
            // c) onCharacteristicWrite() is called when a characteristic has been written
            command(mGatt)
        }
    }

    /**
     * Called by the *Received methods where we know a response from the peripheral was received.
     */
    private fun setNotBusyAndProceedWithQueue() {
        // Order matters: busy must be cleared before the flush, or setBusyAndProceedWithQueue
        // would return at its compareAndSet and the queue would stall.
        busy.compareAndSet(true, false)
        bleCommandWatchdog.responseProcessed()
        setBusyAndProceedWithQueue()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods

    override fun connect() {
        // Connection work always runs on the queue, the same place the gatt callbacks and commands
        // run.
        queue.async {
            internalState = InternalState.ConnectRequested
            internalConnect()
        }
    }

    override fun disconnect() {
        if (state != PeripheralStatus.Connected) {
            logger.d("Called disconnect while state was $state")
        }

        // Requires a prior connect, and peripheral is cleared right after. A second disconnect
        // without a new connect therefore throws.
        checkNotNull(peripheral) { "{CentralManager} disconnect() while peripheral is null" }

        peripheral = null
        // Its only caller, EmbraceCentral.close, ends this manager's use, so its receiver goes too.
        context.unregisterReceiver(bluetoothChangesReceiver)

        // Change the state immediately
        state = PeripheralStatus.Disconnecting

        // close() is called directly, and the map entry stays until clearBle or the next
        // internalConnect removes it.
        gatt?.close()
    }

    override fun discoverServices() {
        // Ensure this doesn't happen twice for any particular connection
        if (servicesDiscoveryRequested) {
            logger.i("API MISUSE discoverServices")
            return
        }
        servicesDiscoveryRequested = true

        queueBleRequest { gatt ->
            logger.i("GATT services before discoverServices() - ${gatt.services}")
            // gatt.services is logged on both sides of the call. The discovered list comes later
            // in onServicesDiscovered.
            val discoverServices = gatt.discoverServices()
            logger.i("GATT services after discoverServices() - ${gatt.services}")
            if (!discoverServices) {
                logger.i("GATT discoverServices failed")
            }
        }
    }

    override fun enableNotifications(characteristic: BluetoothGattCharacteristic) {
        // Turn on notifications both locally and on the peripheral
        logger.i("enableNotification ${characteristic.uuid}")
        queueBleRequest { gatt ->
            logger.i("writeDescriptor closure ${characteristic.uuid}")
            // Request the peripheral to send us notifications.
            val descriptor = characteristic.getDescriptor(NOTIFICATION_DESCRIPTOR)
            // The value must be set before writeDescriptor sends it. setCharacteristicNotification
            // only enables delivery locally, and the descriptor write asks the peripheral to send.
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.setCharacteristicNotification(characteristic, true)
            gatt.writeDescriptor(descriptor)
        }
    }

    override val bluetoothState: BluetoothState
        get() {
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                ?: return BluetoothState.Off

            if (!mBluetoothAdapter.isEnabled) {
                return BluetoothState.Off
            }

            // Transitional states report the side being left. TURNING_ON reads as Off and
            // TURNING_OFF still reads as On until the adapter is fully off.
            return when (mBluetoothAdapter.state) {
                BluetoothAdapter.STATE_OFF -> BluetoothState.Off
                BluetoothAdapter.STATE_TURNING_ON -> BluetoothState.Off
                BluetoothAdapter.STATE_ON -> BluetoothState.On
                BluetoothAdapter.STATE_TURNING_OFF -> BluetoothState.On
                else -> BluetoothState.Off
            }
        }

    override val services: List<BluetoothGattService>
        get() = this.gatt?.services ?: emptyList()

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        super.onCharacteristicChanged(gatt, characteristic)
        if (characteristic == null) return
        val data = characteristic.value
        logger.d("onCharacteristicChanged gatt $gatt. - ${data.firstOrNull()} - blob: $data - len: ${data.size}")
        queue.async {
            peripheralDelegate.didUpdateValue(characteristic, data)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (!ensureValidGatt("onCharacteristicRead", gatt)) return
        // The queue moves on before the value check, so a read with no value still frees the next
        // command. Only the delegate call is skipped.
        setNotBusyAndProceedWithQueue()
        val data = characteristic.value ?: return
        logger.d("onCharacteristicRead gatt $gatt. - ${data.firstOrNull()} - blob: $data - len: ${data.size}")
        queue.async {
            peripheralDelegate.didUpdateValue(characteristic, data)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (!ensureValidGatt("onCharacteristicWrite", gatt)) return
        logGattStatus(logger, "onCharacteristicWrite", status, gatt)
        setNotBusyAndProceedWithQueue()
        // The queue has already moved on. For these two statuses the link is dropped and
        // didWriteValue is never sent.
        if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION || status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            // Disconnect on insufficient encryption or authentication
            gatt.disconnect()
            return
        }
        queue.async {
            peripheralDelegate.didWriteValue(characteristic, status)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)

        logger.i("onConnectionStateChange " +
                    "gatt $gatt/${this.gatt} " +
                    "${lastGattStatus.getGattStatusMessage()}->${status.getGattStatusMessage()} " +
                    "${getProfileStateMessage(lastGattNewState)}->${getProfileStateMessage(newState)}.")

        // Verify this callback is received for the expected instance of gatt
        if (!ensureValidGatt("onConnectionStateChange", gatt)) return

        // Each transition is judged against the previous callback's state, not just the new one.
        // The initial and reset value -1 is below STATE_CONNECTED, so the first callback of a
        // connection counts as coming from "not connected".
        if (lastGattNewState < BluetoothProfile.STATE_CONNECTED && newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // CONFIRMED! CONNECT
            state = PeripheralStatus.Connected
            didConnect(gatt)
        } else if (lastGattNewState < BluetoothProfile.STATE_CONNECTED && newState == BluetoothProfile.STATE_DISCONNECTING) {
            state = PeripheralStatus.Disconnected
            didFailedToConnect(gatt, status)
        } else if (lastGattNewState < BluetoothProfile.STATE_CONNECTED && newState == BluetoothProfile.STATE_DISCONNECTED) {
            // When a connection fails to initialize, the state goes from CONNECTING -> DISCONNECTED
            state = PeripheralStatus.Disconnected
            didFailedToConnect(gatt, status)
        } else if (lastGattNewState == BluetoothProfile.STATE_CONNECTED && newState == BluetoothProfile.STATE_DISCONNECTED) {
            // CONFIRMED! DISCONNECT
            state = PeripheralStatus.Disconnected
            didDisconnect(gatt, status)
        } else if (lastGattNewState == newState && lastGattStatus == status) {
            logger.i("onConnectionStateChange redundant status " +
                        "${lastGattStatus.getGattStatusMessage()}->${status.getGattStatusMessage()} " +
                        "${getProfileStateMessage(lastGattNewState)}->${getProfileStateMessage(newState)}")
        } else {
            logger.e("onConnectionStateChange unhandled status " +
                        "${lastGattStatus.getGattStatusMessage()}->${status.getGattStatusMessage()} " +
                        "${getProfileStateMessage(lastGattNewState)}->${getProfileStateMessage(newState)}")
        }
        // Stored only after the transition is handled, so the next callback compares against this
        // one. clearBle puts both back to -1.
        lastGattStatus = status
        lastGattNewState = newState
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (!ensureValidGatt("onDescriptorWrite", gatt)) return
        logGattStatus(logger, "onDescriptorWrite (${descriptor.uuid})", status, gatt)
        setNotBusyAndProceedWithQueue()
        // Confirm to upper layer
        queue.async {
            peripheralDelegate.didUpdateNotificationState(descriptor.characteristic, status)
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        if (!ensureValidGatt("onMtuChanged", gatt)) return
        logGattStatus(logger, "onMtuChanged", status, gatt)
        setNotBusyAndProceedWithQueue()
        // Confirm to upper layer
        queue.async {
            // The upper layer hears didConnect only after the MTU response, not when the link
            // comes up. This happens whatever the MTU status is.
            centralDelegate.didConnect(this)
        }
    }

    override fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyRead(gatt, txPhy, rxPhy, status)
        logGattStatus(logger, "onPhyRead", status, gatt)
    }

    /**
     * No busy handling here, because no queued command waits for a PHY update.
     */
    override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        if (!ensureValidGatt("onPhyUpdate", gatt)) return
        logGattStatus(logger, "onPhyUpdate $txPhy $rxPhy", status, gatt)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!ensureValidGatt("onServicesDiscovered", gatt)) return
        logGattStatus(logger, "onServicesDiscovered", status, gatt)
        setNotBusyAndProceedWithQueue()
        // didDiscoverServices is sent at most once per connection, and only after discoverServices
        // was requested. Both flags are reset in didConnect.
        if (servicesDiscoveryRequested && !servicesDiscoveredNotified) {
            servicesDiscoveredNotified = true
            queue.async {
                peripheralDelegate.didDiscoverServices(this)
            }
        }
    }

    override fun readValue(characteristic: BluetoothGattCharacteristic) {
        queueBleRequest { gatt ->
            gatt.readCharacteristic(characteristic)
        }
    }

    override fun writeValue(data: ByteArray, characteristic: BluetoothGattCharacteristic) {
        queueBleRequest { gatt ->
            characteristic.value = data
            gatt.writeCharacteristic(characteristic)
        }
    }

    /**
     * Called when Bluetooth is turned on.
     */
    private fun onBluetoothTurnedOn() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Enums
    sealed class ConnectionError {
        /** Unable to connect to the peripheral. The peripheral is disconnected with the associated error. */
        data class Peripheral(val error: Int?) : ConnectionError()

        /** The `peripheral` hasn't been discovered yet. */
        object PeripheralIdentifierInvalid : ConnectionError()
        /**
         * Reported when bluetoothState is not On at the time of connect.
         */
        object PoweredOff : ConnectionError()
    }

    internal enum class InternalState {
        Initialized,
        ConnectRequested,
    }
}
