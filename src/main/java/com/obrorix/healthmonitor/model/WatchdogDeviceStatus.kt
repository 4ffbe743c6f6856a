package com.obrorix.healthmonitor.model

/**
 * Rappresenta lo stato connessione del dispositivo
 */
enum class WatchdogDeviceStatus {

    CONNECTED,
    OFF_WRIST,
    CALIBRATING,
    DISCONNECTED,
    BLUETOOTH_OFF

}
