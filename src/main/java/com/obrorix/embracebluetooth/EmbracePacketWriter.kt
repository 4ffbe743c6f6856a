/*
 * Sends commands one at a time over a single GATT characteristic. write queues a command, stamping
 * a sequence request id when auto-sequencing is on, and flushCommand sends the head of the queue
 * only if it can claim the isWriting flag. The flag stays held while a command is in flight. It is
 * released when the write callback acknowledges a command that expects no reply, when onPacket
 * sees the expected response or error byte, when the write fails, or on disconnection, and each
 * release immediately tries the next command. Disconnection, or flushing while not connected,
 * marks every pending and in-flight command Failed.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.embracebluetooth.core.BluetoothCommand
import com.obrorix.embracebluetooth.core.BluetoothPeripheral
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.PeripheralStatus
import com.obrorix.embracebluetooth.core.Sequence
import com.obrorix.embracebluetooth.core.debugDescription
import com.obrorix.embracebluetooth.embraceplus.EmbraceDisconnectionReceiver
import java.util.concurrent.atomic.AtomicBoolean

internal class EmbracePacketWriter(
    private val peripheral: BluetoothPeripheral,
    private val characteristic: BluetoothGattCharacteristic,
    private val autoSequencing: Boolean
) : EmbracePacketReceiver, EmbraceDisconnectionReceiver {
    companion object : EmbraceLoggerScope("EmbracePacketWriter")

    /**
     * Returns the live queue itself typed as a read-only List, not a copy.
     */
    internal val enqueuedCommands: List<EmbraceCommand>
        get() {
            return commands
        }
    /**
     * Command whose write was issued and that still awaits its acknowledgement or reply; null when
     * idle.
     */
    private var flushingCommand: EmbraceCommand? = null
    private val commands = mutableListOf<EmbraceCommand>()


    private val sequence = Sequence()
    /**
     * True while a command occupies the channel; compareAndSet makes starting and ending single
     * transitions.
     */
    private val isWriting = AtomicBoolean(false)

    private fun clear() {
        flushingCommand?.let { it.state = BluetoothCommand.State.Failed }
        flushingCommand = null
        commands.forEach { it.state = BluetoothCommand.State.Failed }
        commands.clear()
    }

    private fun flushCommand() {
        // If another command holds the flag, this one stays queued and is sent when that command
        // finishes.
        if (setWritingStarted().not()) {
            logger.d("already writing command $flushingCommand, delaying flush.")
            return
        }
        val command = commands.firstOrNull()
        if (command == null) {
            setWritingEnded()
            return
        }
        // Example: three commands queued while disconnected all become Failed, then the re-flush
        // finds an empty queue and clears the flag.
        if (peripheral.state != PeripheralStatus.Connected) {
            clear()
            setWritingEndedAndProceedFlushing()
            return
        }
        flushingCommand = command
        // The command leaves the queue here; from now on only flushingCommand refers to it.
        commands.removeAt(0)
        command.state = BluetoothCommand.State.Flushed
        command.beforeSend?.invoke(command)
        peripheral.writeValue(command.packet, characteristic)
    }

    private fun onWriteFailed() {
        val command = flushingCommand
        if (command == null) {
            logger.d("onWriteFailed • Skip")
            return
        }
        logger.e("onWriteFailed ${command.debugDescription}")
        command.state = BluetoothCommand.State.WriteFailed
        flushingCommand = null
        setWritingEndedAndProceedFlushing()
    }

    /**
     * Returns false when the flag was already clear, so the caller does not start another flush.
     */
    private fun setWritingEnded(): Boolean {
        val result = isWriting.compareAndSet(true, false)
        if (result.not()) {
            // consistency error.
            logger.d("Error marking write as ended, value was already set to 'false'")
        }
        return result
    }

    private fun setWritingEndedAndProceedFlushing(): Boolean {
        val result = setWritingEnded()
        if (result) {
            flushCommand()
        }
        return result
    }

    private fun setWritingStarted(): Boolean {
        return isWriting.compareAndSet(false, true)
    }

    /**
     * Status 0 means success; any other status goes to onWriteFailed, which only logs when nothing
     * is in flight.
     */
    fun onCharacteristicWrite(status: Int) {
        if (status != 0) {
            onWriteFailed()
            return
        }

        val command = flushingCommand
        if (command == null) {
            onWriteFailed()
            return
        }

        command.state = BluetoothCommand.State.WriteAcknowledged
        // A command that expects a reply keeps the flag held; onPacket releases it when the reply
        // arrives.
        if (command.expectsResponse.not()) {
            command.state = BluetoothCommand.State.ResponseReceived
            val executionDuration = command.executionDuration
            flushingCommand = null
            setWritingEndedAndProceedFlushing()
            logger.d("{RSP in ${executionDuration}ms} ${command.command.toUByte()} ➡ no payload")
        }
    }

    /**
     * If no command was in flight, the flag is already clear and the release only logs.
     */
    override fun onDisconnection() {
        flushingCommand?.let {
            logger.e("command failed $it due to disconnection")
        }
        clear()
        setWritingEndedAndProceedFlushing()
    }

    override fun onPacket(packet: EmbracePacket, characteristic: BluetoothGattCharacteristic) {
        // Packets that arrive while nothing is in flight are ignored by the writer.
        val command = flushingCommand ?: return

        val bytes = packet.bytes
        if (bytes.isEmpty()) {
            logger.e("Empty packet received")
            return
        }
        val firstByte = bytes[0].toUByte()

        // Example: a command expecting response 0x12 and error 0x13 completes on a packet starting
        // 0x12, fails on 0x13, and keeps waiting on anything else; the response is checked first.
        if (command.expectsResponse && command.expectedResponse == firstByte) {
            command.responsePacket = bytes
            command.state = BluetoothCommand.State.ResponseReceived
            val executionDuration = command.executionDuration
            val acknowledgeDuration = command.acknowledgeDuration
            logger.d("{RSP in ${executionDuration}ms} ${command.command.toUByte()} ➡ ${firstByte.toUByte()} payload: $bytes")
            logger.d("Command ${command.command.toUByte()} executed in ${executionDuration}ms (acked in ${acknowledgeDuration}ms)")

            flushingCommand = null
            setWritingEndedAndProceedFlushing()
        } else if (command.expectsErrorResponse && command.expectedErrorResponse == firstByte) {
            command.responsePacket = bytes
            command.state = BluetoothCommand.State.ErrorReceived
            val executionDuration = command.executionDuration
            logger.e("{ERR RSP in ${executionDuration}ms} ${command.command.toUByte()} ➡ ${firstByte.toUByte()} payload: $bytes")
            flushingCommand = null
            setWritingEndedAndProceedFlushing()
        } else {
            // An unmatched packet leaves the command in flight and the flag held.
            logger.d(
                "\n\t\t\t[DEBUG] other packet received with first byte: ${firstByte.toUByte()}" +
                    "\n\t\t\tnot matching with under-processing command: ${command.command.toUByte()}," +
                    "\n\t\t\tbytes received: $bytes\"\n\t\t\t"
            )
        }
    }

    internal fun write(command: EmbraceCommand) {
        // Only commands without a request id get one, so an id set by the caller is kept.
        if (autoSequencing && command.requestId == null) {
            command.requestId = sequence.next().toUByte()
        }
        commands.add(command)
        logger.d("queued command, ${command.debugDescription}")
        // Flushing right away sends the command at once when the channel is idle.
        flushCommand()
    }
}
