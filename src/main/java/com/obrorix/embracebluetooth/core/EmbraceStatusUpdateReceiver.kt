/*
 * Callback interface through which device status updates reach a listener.
 */
package com.obrorix.embracebluetooth.core

interface EmbraceStatusUpdateReceiver {
    fun onStatusReceived(status: EmbraceStatusUpdate)
}
