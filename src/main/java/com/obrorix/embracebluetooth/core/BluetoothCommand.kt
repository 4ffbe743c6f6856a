/*
 * Models one request to a device as a command byte plus an optional request id and payload, and
 * tracks its lifecycle through a State machine. Setting state records monotonic timestamps and
 * fires onWriteAcknowledged and onResponse. Callers must therefore store responsePacket before
 * moving to ResponseReceived or ErrorReceived. The durations derived from the timestamps stay zero
 * until a response or error arrives.
 */
package com.obrorix.embracebluetooth.core

import com.obrorix.embracebluetooth.util.TimeProvider

open class BluetoothCommand(val command: UByte, var payload: ByteArray? = null) {

    /**
     * Subclasses override these to change which byte counts as a reply, whether a reply is
     * awaited, and the timeout; by default the reply echoes the command byte.
     */
    open val expectedResponse get() = command
    open val expectedErrorResponse get() = command
    open val expectsResponse get() = true
    open val expectsErrorResponse get() = false
    open val timeout get() = 2.0

    enum class State {
        Prepared,
        Flushed,
        WriteFailed,
        WriteAcknowledged,
        ResponseReceived,
        ErrorReceived,
        Failed,
    }

    private var flushedTime: Long = 0
    private var acknowledgedTime: Long = 0
    private var responseTime: Long = 0

    /**
     * Measures from flush to acknowledgement. When Flushed jumps straight to ResponseReceived, the
     * acknowledgement stamp is taken at response time, so this matches the execution duration.
     */
    val acknowledgeDuration: Long
        get() = when (state) {
            State.ResponseReceived, State.ErrorReceived -> acknowledgedTime - flushedTime
            else -> 0
        }

    val executionDuration: Long
        get() = when (state) {
            State.ResponseReceived, State.ErrorReceived -> responseTime - flushedTime
            else -> 0
        }

    var state: State = State.Prepared
        set(newState: State) {
            val oldState = field
            // Repeating the current state is a no-op, so callbacks fire once per distinct
            // transition.
            if (newState == oldState) {
                return
            }
            if (oldState == State.ResponseReceived && newState == State.WriteAcknowledged) {
                // a write acknowledgement arriving after the response is ignored
                return
            }
            field = newState
            when {
                oldState == State.Prepared && newState == State.Flushed -> {
                    flushedTime = TimeProvider.getMonotonicTimeMillis()
                }

                oldState == State.Flushed && newState == State.WriteAcknowledged -> {
                    acknowledgedTime = TimeProvider.getMonotonicTimeMillis()
                    onWriteAcknowledged?.invoke(true)
                }

                oldState == State.Flushed && newState == State.WriteFailed -> {
                    acknowledgedTime = TimeProvider.getMonotonicTimeMillis()
                    onWriteAcknowledged?.invoke(false)
                    onResponse?.invoke(null, false)
                }

                oldState == State.Prepared && newState == State.Failed -> {
                    acknowledgedTime = TimeProvider.getMonotonicTimeMillis()
                    onWriteAcknowledged?.invoke(false)
                    onResponse?.invoke(null, false)
                }

                // A response arriving before the write acknowledgement implies the write
                // succeeded, so both callbacks fire in order: acknowledgement true, then the
                // response.
                oldState == State.Flushed && newState == State.ResponseReceived -> {
                    acknowledgedTime = TimeProvider.getMonotonicTimeMillis()
                    onWriteAcknowledged?.invoke(true)
                    responseTime = TimeProvider.getMonotonicTimeMillis()
                    onResponse?.invoke(responsePacket, true)
                }

                oldState == State.WriteAcknowledged && newState == State.ResponseReceived -> {
                    responseTime = TimeProvider.getMonotonicTimeMillis()
                    onResponse?.invoke(responsePacket, true)
                }

                oldState == State.WriteAcknowledged && newState == State.ErrorReceived -> {
                    responseTime = TimeProvider.getMonotonicTimeMillis()
                    onResponse?.invoke(responsePacket, false)
                }

                // Failed reached from any state other than Prepared lands here and reports
                // whatever responsePacket holds, possibly null, as unsuccessful.
                newState == State.Failed -> {
                    responseTime = TimeProvider.getMonotonicTimeMillis()
                    onResponse?.invoke(responsePacket, false)
                }

                else -> {
                    // Any pair not listed above, such as Prepared to ResponseReceived, throws.
                    throw Exception("Unmapped EmbraceCommand.State transition $oldState \u27a1 $newState")
                }
            }
        }
    var requestId: UByte? = null
    var beforeSend: ((BluetoothCommand) -> Unit)? = null
    var onWriteAcknowledged: ((Boolean) -> Unit)? = null
    var onResponse: ((ByteArray?, Boolean) -> Unit)? = null
    var responsePacket: ByteArray? = null

    /**
     * Rebuilt on each read as command byte, then request id if set, then payload; for example,
     * command 5, id 2 and payload [9] give [5, 2, 9].
     */
    val packet: ByteArray
        get() {
            return byteArrayOf(command.toByte()).let {
                requestId?.let { id ->
                    it + byteArrayOf(id.toByte())
                } ?: it
            }.let {
                payload?.let { body ->
                    it + body
                } ?: it
            }
        }
}
