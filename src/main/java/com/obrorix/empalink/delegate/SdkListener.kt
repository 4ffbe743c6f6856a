package com.obrorix.empalink.delegate

import com.obrorix.empalink.SdkState
import com.obrorix.empalink.ble.E4AgentState

/**
 * The SDK's caller: it gives the time sent to the device and hears the device and SDK states.
 */
interface SdkListener {
    fun getTimestampInMillis(): Long
    fun onE4StatusChange(newStatus: E4AgentState)
    fun onSdkStatusChange(newStatus: SdkState)
}
