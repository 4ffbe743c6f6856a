/*
 * System actions that the realtime view model asks its hosting screen to perform.
 */
package com.obrorix.healthmonitor.ui.realtime

interface RealtimeActions {
    fun enableBluetooth()

    fun enableLocation()

    fun openSystemSettings()

    fun startUpdate()
}
