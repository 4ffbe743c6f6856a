/*
 * Callback interface through which memory status changes reach a listener.
 */
package com.obrorix.embracebluetooth.core

import com.obrorix.embracebluetooth.model.EmbraceMemoryStatus

interface EmbraceMemoryStatusReceiver {
    fun onMemoryChanged(status: EmbraceMemoryStatus)
}
