package com.obrorix.healthmonitor.model

/**
 * Rappresenta lo stato di attivazione della funzionalità di ricezione delle coordinate
 * da parte del dispositivo.
 */
enum class WatchdogLocationStatus {

    ACTIVE,
    INACTIVE

}
