/*
 * Ties an EmbraceCentral to packet writing, packet routing and firmware upgrades (SUOTA). On
 * construction it installs itself as the central's delegate, packet dispatcher and status
 * receiver, so characteristic readiness, write results, notifications and connection changes all
 * arrive here. Each writable characteristic gets an EmbracePacketWriter keyed by UUID. Commands go
 * out through the command characteristic's writer, and replies on the response characteristic go
 * back to that writer before reaching the public router. An upgrade is driven by an
 * EmbraceSUOTAControl that calls startUpgrade, sendData and endUpgrade to write over the OTA
 * characteristic, and its start, progress, success or failure is forwarded to registered status
 * receivers. A disconnection drops every writer and any upgrade in progress.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.embracebluetooth.core.BluetoothPeripheral
import com.obrorix.embracebluetooth.core.BluetoothSchema
import com.obrorix.embracebluetooth.core.ConnectionStatus
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.model.FirmwareVersion
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.math.roundToInt

class EmbracePlusControl(
    val embraceCentral: EmbraceCentral,
) : EmbracePacketReceiver,
    EmbraceSUOTAProtocol,
    EmbraceCentralDelegate,
    EmbraceCommandControl,
    EmbraceStatusReceiver {
    /**
     * The generated equals and hashCode compare the image array by reference, as Kotlin data
     * classes do for arrays, so two images with equal bytes are not equal unless they share the
     * array.
     */
    data class SUOTAImage(
        val version: FirmwareVersion,
        val image: ByteArray,
    )

    /**
     * Receivers get Started from onStart, one Sending per onProgress call, and Complete with a
     * null error on success or the failure reason otherwise.
     */
    sealed class SUOTAProgressStatus {
        data class Sending(
            val progress: Double,
        ) : SUOTAProgressStatus()

        object Started : SUOTAProgressStatus()

        data class Complete(
            val error: SUOTAFailure?,
        ) : SUOTAProgressStatus()
    }

    /**
     * Non-null only from upgradeFirmware until completion, failure or disconnection clears it;
     * while set, upgradeFirmware refuses to start another upgrade.
     */
    var otaControl: EmbraceSUOTAControl? = null
        private set
    /**
     * Kept only so the start, success and failure logs can report the target version; "-" is
     * logged when it is null.
     */
    private var suotaImage: SUOTAImage? = null
    /**
     * Receives every packet from the response characteristic, after the command writer has seen
     * it.
     */
    val router = EmbracePacketRouter()
    /**
     * Receives only packets from the OTA acknowledgement characteristic; its sole handler is
     * registered in init.
     */
    private val otaRouter = EmbracePacketRouter()
    /**
     * Holds one writer per characteristic UUID, filled as characteristics become writable and
     * emptied on disconnection. A missing entry makes OTA writes drop silently and command
     * execution report failure.
     */
    private val writers = hashMapOf<UUID, EmbracePacketWriter>()
    private val suotaStatusReceivers = arrayListOf<EmbraceSUOTAStatusReceiver>()
    private val protocolHandlers = arrayListOf<EmbraceProtocolHandler>()

    /**
     * The command and response characteristics belong to the first service and the OTA pair to the
     * second; writes and notifications are told apart only by comparing these UUIDs.
     */
    companion object : EmbraceLoggerScope("EmbracePlusControl") {
        val commandCharacteristic =
            BluetoothSchema.Characteristic(
                uuidString = "3EA00002-E0E2-E4FF-9069-6A7F0AE28705",
                BluetoothSchema.Characteristic.Option.Write,
            )

        val otaCharacteristic =
            BluetoothSchema.Characteristic(
                uuidString = "3EA00002-FEF5-E4FF-9069-6A7F0AE28705",
                BluetoothSchema.Characteristic.Option.WriteWithoutResponse,
            )

        val responseCharacteristic =
            BluetoothSchema.Characteristic(
                uuidString = "3EA00003-E0E2-E4FF-9069-6A7F0AE28705",
                BluetoothSchema.Characteristic.Option.Notify,
            )

        val otaAckCharacteristic =
            BluetoothSchema.Characteristic(
                uuidString = "3EA00003-FEF5-E4FF-9069-6A7F0AE28705",
                BluetoothSchema.Characteristic.Option.Notify,
            )

        val embracePlusSchema =
            BluetoothSchema {
                listOf(
                    BluetoothSchema.Service(
                        uuidString = "3EA00001-E0E2-E4FF-9069-6A7F0AE28705",
                        block = {
                            listOf(commandCharacteristic, responseCharacteristic)
                        },
                    ),
                    BluetoothSchema.Service(
                        uuidString = "0000FEF5-0000-1000-8000-00805F9B34FB",
                        block = {
                            listOf(otaCharacteristic, otaAckCharacteristic)
                        },
                    ),
                )
            }
    }

    /**
     * The central's delegate and dispatcher are assigned to this instance, so write results,
     * incoming packets and connection changes reach it from construction on.
     */
    init {
        embraceCentral.centralDelegate = this
        embraceCentral.packetDispatcher = this
        embraceCentral.registerStatusReceiver(this)

        // Packets registered under 3u are built as SUOTA packets; any without a status are
        // ignored, and the rest go to the current upgrade control, if any.
        otaRouter.register(3u, EmbraceSUOTAPacket.builder) { packet ->
            val status = packet.status ?: return@register

            logger.d(status.toString())
            otaControl?.handleStatusPacket(status)
        }
    }

    /**
     * Reads the central's serial queue on each access; used only to delay applyUpgrade after a
     * successful upgrade.
     */
    private val queue: SerialQueue
        get() = embraceCentral.bluetoothCentral.queue

    /**
     * Sends OTA command 1 with payload -3. It runs only from the queue, 500 ms after onComplete
     * has cleared the upgrade state.
     */
    private fun applyUpgrade() {
        logger.i("applyUpgrade() - Rebooting...")
        writeOTACommand(
            command =
                EmbraceCommand(
                    command = 1u,
                    bytes = byteArrayOf(-3),
                ),
        )
    }

    /**
     * Called on success, failure and disconnection so that a new upgrade can be started
     * afterwards.
     */
    private fun clearSUOTA() {
        otaControl = null
        suotaImage = null
    }

    @Throws(
        EmbraceSUOTAControl.SUOTAError.InvalidImageCRC::class,
        EmbraceSUOTAControl.SUOTAError.InvalidImagePrefix::class,
        EmbraceSUOTAControl.SUOTAError.InvalidImageSize::class,
    )
    /**
     * Returns false and changes nothing if an upgrade is already active. Otherwise it stores the
     * image first, so onStart can log its version, then builds the control with this instance as
     * executor and starts it.
     */
    fun upgradeFirmware(image: SUOTAImage): Boolean {
        if (otaControl != null) return false

        suotaImage = image
        otaControl =
            EmbraceSUOTAControl(
                firmwareImage = image.image,
                executor = this,
            )
        otaControl?.start()
        return true
    }

    /**
     * Closes the Embrace Plus control and its central.
     */
    fun close() {
        embraceCentral.close()
        protocolHandlers.clear()
        EmbraceBluetoothDefaults.clear()
    }

    /**
     * Receivers are notified synchronously, in the order they were registered.
     */
    private fun suotaStatusDidChange(status: SUOTAProgressStatus) {
        logger.d("suotaStatusDidChange $status")
        for (receiver in suotaStatusReceivers) {
            receiver.onSUOTAStatusChanged(status)
        }
    }

    /**
     * If the OTA characteristic has not become writable yet, the command is dropped with no error
     * reported.
     */
    private fun writeOTACommand(command: EmbraceCommand) {
        val writer = writers[otaCharacteristic.uuid] ?: return
        writer.write(command)
    }

    /**
     * Sends OTA command 1 with payload 19; the SUOTA control calls this through the executor
     * interface.
     */
    override fun startUpgrade() {
        writeOTACommand(
            command =
                EmbraceCommand(
                    command = 1u,
                    bytes = byteArrayOf(19),
                ),
        )
    }

    /**
     * Sends OTA command 1 with payload -2.
     */
    override fun endUpgrade() {
        writeOTACommand(
            command =
                EmbraceCommand(
                    command = 1u,
                    bytes = byteArrayOf(-2),
                ),
        )
    }

    /**
     * The length prefix is 16-bit little-endian, so chunks up to 511 bytes fit. For example, 20
     * data bytes become args 0x14 0x00 followed by those 20 bytes.
     */
    override fun sendData(data: ByteArray) {
        // The encoded size is prepended, so the length bytes come before the data inside a single
        // command 2.
        val args = data.size.toUShort().bytes() + data
        writeOTACommand(
            command =
                EmbraceCommand(
                    command = 2u,
                    bytes = args,
                ),
        )
    }

    override fun onCharacteristicReadyForWriting(
        characteristic: BluetoothGattCharacteristic,
        peripheral: BluetoothPeripheral,
    ) {
        // Only the command characteristic's writer auto-sequences; the OTA writer does not.
        val shouldQueue = characteristic.uuid == commandCharacteristic.uuid
        writers[characteristic.uuid] =
            EmbracePacketWriter(
                peripheral = peripheral,
                characteristic = characteristic,
                autoSequencing = shouldQueue,
            )
    }

    override fun onCharacteristicWrite(
        characteristic: BluetoothGattCharacteristic,
        error: Error?,
    ) {
        if (error != null) {
            logger.e("onCharacteristicWrite - error: $error")
        } else {
            logger.d("onCharacteristicWrite")
        }

        val writer = writers[characteristic.uuid] ?: return
        // The optional error is mapped to a GATT status: GATT_SUCCESS when null, otherwise
        // GATT_FAILURE. Writes for characteristics without a writer are only logged.
        writer.onCharacteristicWrite(if (error == null) BluetoothGatt.GATT_SUCCESS else BluetoothGatt.GATT_FAILURE)
    }

    /**
     * Executes a command through the writer of the command characteristic.
     * If no writer is available, [onWriteAcknowledged] is called with false.
     *
     * @param command the [EmbraceCommand] to execute.
     * @param onWriteAcknowledged called once the command write is acknowledged.
     * @param onResponse called with the response data of the command.
     */
    override fun execute(
        command: EmbraceCommand,
        onWriteAcknowledged: EmbraceAction?,
        onResponse: EmbraceCommandCallback?,
    ) {
        // With no writer, the acknowledgement callback is invoked with false, or nothing happens
        // if it is null, and the command is never written.
        val writer = writers[commandCharacteristic.uuid] ?: return onWriteAcknowledged?.invoke(false) ?: Unit
        val commandId = command.command
        // The acknowledgement wrapper logs the command id captured before the write, then forwards
        // the result to the caller.
        command.onWriteAcknowledged = {
            logger.d("execute(command:) $commandId -> onWriteAcknowledged")
            onWriteAcknowledged?.invoke(it)
        }
        // The response handler is replaced only when one is given, so a command that already
        // carries its own onResponse keeps it otherwise.
        onResponse?.also { closure ->
            command.onResponse = { data, isSuccess -> closure(data, isSuccess) }
        }
        writer.write(command)
    }

    override suspend fun executeSynchronously(
        command: EmbraceCommand,
        onWriteAcknowledged: EmbraceAction,
    ): Result<ByteArray?, EmbraceCommandExecuteError> {
        // The writer is checked up front so a missing writer fails at once with MissingWriter;
        // execute on its own would end in WriteFailed instead.
        writers[commandCharacteristic.uuid] ?: return Result.Failure(EmbraceCommandExecuteError.MissingWriter).also {
            onWriteAcknowledged(false)
        }
        // Read before suspending, it decides when to resume. A failed write gives WriteFailed, and
        // a successful write without an expected response gives Success(null). Otherwise the
        // coroutine waits for onResponse: for example, an acknowledged write followed by a
        // response with isSuccess false gives Generic. The isActive checks ignore callbacks after
        // the coroutine has resumed or been cancelled, since resuming twice would throw. If
        // neither callback ever fires, the call stays suspended until it is cancelled.
        val expectsResponse = command.expectsResponse
        return suspendCancellableCoroutine { continuation ->
            execute(
                command,
                onWriteAcknowledged = { writeSuccessful ->
                    if (!continuation.isActive) return@execute

                    onWriteAcknowledged(writeSuccessful)
                    if (!writeSuccessful) {
                        continuation.resume(Result.Failure(EmbraceCommandExecuteError.WriteFailed))
                    } else if (!expectsResponse) {
                        continuation.resume(Result.Success(null))
                    }
                },
                onResponse = { data, isSuccess ->
                    if (!continuation.isActive) return@execute

                    if (isSuccess) {
                        continuation.resume(Result.Success(data))
                    } else {
                        continuation.resume(Result.Failure(EmbraceCommandExecuteError.Generic))
                    }
                },
            )
        }
    }

    override fun onPacket(
        packet: EmbracePacket,
        characteristic: BluetoothGattCharacteristic,
    ) {
        val uuid = characteristic.uuid
        when (uuid) {
            // The command writer sees the response first, before any router handler runs.
            responseCharacteristic.uuid -> {
                writers[commandCharacteristic.uuid]?.onPacket(packet, characteristic)
                router.onPacket(packet, characteristic)
            }
            // Acknowledgement packets bypass the public router and go only to the internal OTA
            // router.
            otaAckCharacteristic.uuid -> {
                otaRouter.onPacket(packet, characteristic)
            }
            else -> {
                // NO-OP
            }
        }
    }

    override fun onComplete(seconds: Double) {
        // Seconds are converted to whole milliseconds, for example 12.3456 s becomes 12346.
        val elapsedTime = (seconds * 1e3).roundToInt()
        val fromVersion = embraceCentral.deviceInformation?.firmwareRevision ?: "-"
        val toVersion = suotaImage?.version?.toString() ?: "-"
        val attributes =
            mapOf("fw" to
                mapOf(
                    "status" to "upgrade-complete",
                    "from" to fromVersion,
                    "to" to toVersion,
                    "elapsed" to elapsedTime,
                ),
            )
        logger.i(
            "[SUOTA] FW Upgrade success",
            attributes,
        )
        // State is cleared before receivers hear Complete, so they may start a new upgrade from
        // that callback.
        clearSUOTA()

        suotaStatusDidChange(SUOTAProgressStatus.Complete(null))
        // The apply command is sent half a second later on the serial queue, after the success
        // status has been delivered.
        queue.asyncAfter(
            delay = 500L,
            code = ::applyUpgrade,
        )
    }

    override fun onFail(
        seconds: Double,
        progress: Double,
        failure: SUOTAFailure,
    ) {
        // Same rounding as onComplete; the failure and the reached progress are added to the log
        // attributes.
        val elapsedTime = (seconds * 1e3).roundToInt()
        val fromVersion = embraceCentral.deviceInformation?.firmwareRevision ?: "-"
        val toVersion = suotaImage?.version?.toString() ?: "-"
        val attributes =
            mapOf(
                "fw" to
                    mapOf(
                        "status" to "upgrade-failed",
                        "from" to fromVersion,
                        "to" to toVersion,
                        "failure" to failure,
                        "elapsed" to elapsedTime,
                        "progress" to progress,
                    ),
            )

        logger.e(
            "[SUOTA] FW Upgrade failed - reason: $failure",
            attributes,
        )
        // Unlike success, no apply command is scheduled after a failure.
        clearSUOTA()

        suotaStatusDidChange(SUOTAProgressStatus.Complete(failure))
    }

    override fun onProgress(
        status: EmbraceSUOTAControl.Status,
        progress: Double,
    ) {
        // The control's status value is not passed on; receivers get only the progress number.
        suotaStatusDidChange(SUOTAProgressStatus.Sending(progress))
    }

    override fun onStart() {
        // Receivers get Started before the start is logged.
        suotaStatusDidChange(SUOTAProgressStatus.Started)

        val fromVersion = embraceCentral.deviceInformation?.firmwareRevision ?: "-"
        val toVersion = suotaImage?.version?.toString() ?: "-"
        val attributes =
            mapOf("fw" to
                mapOf(
                    "status" to "upgrade-start",
                    "from" to fromVersion,
                    "to" to toVersion,
                ),
            )

        logger.i(
            "[SUOTA] Starting...",
            attributes,
        )
    }

    /**
     * Called when the status of the central changes.
     *
     * @param status the new status of the central.
     */
    override fun onStatusChanged(status: ConnectionStatus) {
        when (status) {
            // Writers are told of the disconnection before the map is cleared, then the protocol
            // handlers and any active upgrade control are told. Upgrade state is cleared last, so
            // a control that reports back during onDisconnection still finds its image.
            ConnectionStatus.DISCONNECTED -> {
                for (writer in writers.values) {
                    writer.onDisconnection()
                }
                writers.clear()
                for (handler in protocolHandlers) {
                    handler.onDisconnection()
                }
                otaControl?.onDisconnection()
                clearSUOTA()
            }
            else -> {
                // NO OP
            }
        }
    }

    /**
     * Registers a protocol handler that allows sending commands and handling
     * events.
     *
     * @param handler the [EmbraceProtocolHandler] to register.
     */
    fun registerProtocolHandler(handler: EmbraceProtocolHandler) {
        // Duplicates are allowed; unregisterProtocolHandler removes one occurrence per call.
        protocolHandlers.add(handler)
    }

    /**
     * Allows the registration of an object that receives SUOTA Progress events.
     *
     * @param receiver the [EmbraceSUOTAStatusReceiver] to be registered
     * on the object.
     */
    fun registerSUOTAStatusReceiver(receiver: EmbraceSUOTAStatusReceiver) {
        // The same receiver can be added twice and is then notified twice per status change.
        suotaStatusReceivers.add(receiver)
    }

    /**
     * Checks if a [EmbraceProtocolHandler] can execute commands.
     * Any handler is allowed.
     *
     * @param handler the [EmbraceProtocolHandler] to check.
     * @return always true.
     */
    override fun canExecuteCommands(handler: EmbraceProtocolHandler): Boolean = true

    /**
     * Unregisters a protocol handler.
     *
     * @param handler the [EmbraceProtocolHandler] to unregister.
     */
    fun unregisterProtocolHandler(handler: EmbraceProtocolHandler) {
        protocolHandlers.remove(handler)
    }

    /**
     * Allows the deregistration of an object that receives SUOTA Progress events.
     *
     * @param receiver the [EmbraceSUOTAStatusReceiver] to be unregistered from the object.
     */
    fun unregisterSUOTAStatusReceiver(receiver: EmbraceSUOTAStatusReceiver) {
        suotaStatusReceivers.remove(receiver)
    }
}
