/*
 * Failure reasons carried in the Result of EmbraceCommandControl.executeSynchronously.
 */
package com.obrorix.embracebluetooth

enum class EmbraceCommandExecuteError {
    Generic,
    MissingWriter,
    WriteFailed
}
