/*
 * Internal failure kinds for a command: generic, failed write, or packet parsing.
 */
package com.obrorix.embracebluetooth

internal enum class EmbraceCommandError {
    GENERIC,
    WRITE_FAILED,
    PACKET_PARSING,
}
