/*
 * Declares a WatchdogLocationStatus LiveData, calls to start and stop listening, and a location
 * service check.
 */
package com.obrorix.healthmonitor.utils

import androidx.lifecycle.LiveData
import com.obrorix.healthmonitor.model.WatchdogLocationStatus

interface LocationMonitor {

    val locationStatus: LiveData<WatchdogLocationStatus>

    fun startListening()

    fun stopListening()

    fun checkLocationService()

}
