package com.obrorix.healthmonitor.model

/**
 * Rappresenta lo stato connessione ad internet
 */
enum class WatchdogInternetStatus {

    CONNECTED,
    DISCONNECTED,
    UNREACHABLE,
    SERVER_DOWN

}
