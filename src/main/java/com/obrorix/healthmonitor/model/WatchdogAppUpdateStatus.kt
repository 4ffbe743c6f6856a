package com.obrorix.healthmonitor.model

/**
 * Rappresenta lo stato di aggiornamento dell'app
 */
enum class WatchdogAppUpdateStatus {

    UPDATED,
    UPDATE_AVAILABLE,
    UPDATE_NOW,
    FORCE_UPDATE

}
