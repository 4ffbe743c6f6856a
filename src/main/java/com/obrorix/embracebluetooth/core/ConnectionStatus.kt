/*
 * Lists the four connection phases, each carrying a fixed label string prefixed with the enum
 * name.
 */
package com.obrorix.embracebluetooth.core

enum class ConnectionStatus(val string: String) {
    CONNECTING("ConnectionStatus.CONNECTING"),
    CONNECTED("ConnectionStatus.CONNECTED"),
    DISCONNECTING("ConnectionStatus.DISCONNECTING"),
    DISCONNECTED("ConnectionStatus.DISCONNECTED")
}
