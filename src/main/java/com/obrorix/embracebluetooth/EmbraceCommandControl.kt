package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result

/**
 * onSent reports the write; executeSynchronously returns response bytes or an
 * EmbraceCommandExecuteError.
 */
internal interface EmbraceCommandControl {
    fun canExecuteCommands(handler: EmbraceProtocolHandler): Boolean
    fun execute(command: EmbraceCommand, onSent: (Boolean) -> Unit, onResult: (ByteArray, Boolean) -> Unit)
    suspend fun executeSynchronously(command: EmbraceCommand, onSent: (Boolean) -> Unit): Result<ByteArray, EmbraceCommandExecuteError>
}
