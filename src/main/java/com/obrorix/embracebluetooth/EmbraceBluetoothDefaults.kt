/*
 * Process-wide SharedPreferences holder with its key names; shared must be assigned before clear
 * runs, or access throws.
 */
package com.obrorix.embracebluetooth

import android.content.SharedPreferences

object EmbraceBluetoothDefaults {
    lateinit var shared: SharedPreferences
    fun clear() {
        // Only these two keys are removed, and apply writes asynchronously.
        shared.edit()
            .remove(Keys.EDA_PARAMETERS)
            .remove(Keys.LAST_TIME_SYNC)
            .apply()
    }

    object Keys {
        const val EDA_PARAMETERS = "com.obrorix.embracebluetooth.eda-parameters"
        const val LAST_TIME_SYNC = "com.obrorix.embracebluetooth.last-time-sync"
    }
}
