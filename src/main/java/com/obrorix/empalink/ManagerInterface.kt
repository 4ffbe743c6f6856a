/*
 * Implemented by E4SDK to react to device states and to forward the listener's timestamps.
 */
package com.obrorix.empalink

import com.obrorix.empalink.ble.E4AgentState

interface ManagerInterface {
    fun notifyE4StatusChange(newStatus: E4AgentState)
    fun getTimestampInMillis(): Long
}
