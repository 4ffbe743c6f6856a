package com.obrorix.healthmonitor.logic

import com.obrorix.healthmonitor.model.WatchdogAppUpdateStatus

/**
 * Suspending, so callers must invoke it from a coroutine.
 */
interface AppUpdateWatchdog {

    /**
     *  Checks if a new version of the app has been released
     */
    suspend fun checkForNewVersion(): WatchdogAppUpdateStatus
}
