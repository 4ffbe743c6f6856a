/*
 * Callback interface through which battery status changes reach a listener.
 */
package com.obrorix.embracebluetooth.core

import com.obrorix.embracebluetooth.model.EmbraceBatteryStatus

interface EmbraceBatteryStatusReceiver {
    fun onBatteryChanged(status: EmbraceBatteryStatus)
}
