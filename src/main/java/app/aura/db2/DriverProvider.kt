/*
 * Keeps one shared SQLDelight driver over an Android SQLite file built from the AuraEdriDatabase
 * schema.
 */
package app.aura.db2

import android.content.Context
import com.obrorix.aura.AuraEdriDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

internal object DriverProvider {

    /**
     * Stays null until initDriver runs; each call replaces it.
     */
    var driver: SqlDriver? = null

    internal fun initDriver(context: Context) {
        driver = AndroidSqliteDriver(
            AuraEdriDatabase.schema,
            context,
            "auraEdriDatabase.db"
        )
    }

}
