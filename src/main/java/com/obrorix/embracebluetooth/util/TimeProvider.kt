package com.obrorix.embracebluetooth.util

import android.os.SystemClock

/**
 * Provides the current time.
 * Returns the time from a hook in [TimeProviderHooks] if one is set;
 * otherwise it defaults to the system clock.
 */
object TimeProvider {
    fun getCurrentTimeMillis(): Long = TimeProviderHooks.getCurrentTimeMillis?.invoke() ?: System.currentTimeMillis()

    /**
     * elapsedRealtime counts through sleep and ignores wall-clock changes, so use this for
     * intervals.
     */
    fun getMonotonicTimeMillis(): Long = TimeProviderHooks.getMonotonicTimeMillis?.invoke() ?: SystemClock.elapsedRealtime()
}
