/*
 * Declares a ConnectivityStatus LiveData, calls to start and stop listening, and a server-down
 * notice.
 */
package com.obrorix.healthmonitor.utils

import androidx.lifecycle.LiveData
import app.device.support.ConnectivityStatus

interface ConnectivityMonitor {

    val connectivityStatus: LiveData<ConnectivityStatus>

    fun startListening()

    fun stopListening()

    fun notifyServerDown()

}
