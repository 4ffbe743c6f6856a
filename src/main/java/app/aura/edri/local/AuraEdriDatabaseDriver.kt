package app.aura.edri.local

import android.content.Context
import app.aura.db2.DriverProvider

/**
 * Opens the AuraEdri database file; the driver is kept by DriverProvider, where the repository
 * reads it.
 */
object AuraEdriDatabaseDriver {
    fun createDriver(context: Context) = DriverProvider.initDriver(context)
}
