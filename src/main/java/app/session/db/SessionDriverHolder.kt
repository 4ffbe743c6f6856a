/*
 * Keeps the single SQLite driver for the session database file; createDriver must run with a
 * Context before SessionDatabaseHolder.database is first read.
 */
package app.session.db

import android.content.Context
import com.obrorix.sessionstorage.SessionDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

object SessionDriverHolder {

    private var driver: SqlDriver? = null

    /**
     * Calling this again replaces the held driver.
     */
    internal fun createDriver(context: Context) {
        driver = AndroidSqliteDriver(
            schema = SessionDatabase.schema(),
            context = context,
            name = "sessionDatabase.db")
    }

    internal fun getDriver() = driver

}
