package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result

/** Told whether the command's write was acknowledged. */
typealias EmbraceAction = (Boolean) -> Unit

/** Told the reply bytes (null when there are none) and whether the command succeeded. */
typealias EmbraceCommandCallback = (ByteArray?, Boolean) -> Unit

/**
 * onSent reports the write; executeSynchronously returns response bytes or an
 * EmbraceCommandExecuteError.
 */
interface EmbraceCommandControl {
    fun canExecuteCommands(handler: EmbraceProtocolHandler): Boolean
    fun execute(command: EmbraceCommand, onSent: EmbraceAction?, onResult: EmbraceCommandCallback?)
    suspend fun executeSynchronously(command: EmbraceCommand, onSent: EmbraceAction): Result<ByteArray?, EmbraceCommandExecuteError>
}
