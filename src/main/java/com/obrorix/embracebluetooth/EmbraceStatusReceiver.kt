package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.ConnectionStatus

/**
 * Listener with a single method for ConnectionStatus updates.
 */
interface EmbraceStatusReceiver {
    /**
     * This method is triggered when an [ConnectionStatus] update occur.
     *
     * @param status The [ConnectionStatus] value.
     */
    fun onStatusChanged(status: ConnectionStatus)
}
