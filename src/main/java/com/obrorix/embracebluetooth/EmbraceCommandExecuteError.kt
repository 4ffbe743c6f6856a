package com.obrorix.embracebluetooth

/**
 * Error side of the Result returned by executeSynchronously.
 */
internal enum class EmbraceCommandExecuteError {
    Generic,
    MissingWriter,
    WriteFailed
}
