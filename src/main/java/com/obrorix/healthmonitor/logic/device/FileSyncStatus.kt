/*
 * Tracks the file count on the device and sync progress as LiveData percent, where 100 means
 * complete.
 */
package com.obrorix.healthmonitor.logic.device

import androidx.lifecycle.LiveData

interface FileSyncStatus {
    var filesOnDevice: Int
    val syncPercentage: LiveData<Int>

    companion object {
        const val SYNC_COMPLETE_PERCENT = 100
    }
}
