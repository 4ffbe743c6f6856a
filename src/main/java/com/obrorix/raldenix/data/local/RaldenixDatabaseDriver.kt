package com.obrorix.raldenix.data.local

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.obrorix.raldenix.RaldenixDatabase
import com.squareup.sqldelight.db.SqlDriver

/**
 * createDriver must run before any repository is constructed, because repositories copy
 * databaseDriver when they are created.
 */
object RaldenixDatabaseDriver {
    var databaseDriver: SqlDriver? = null

    /**
     * Each call replaces the stored driver; opening the file runs create or migrate according to
     * schema.version.
     */
    fun createDriver(context: Context) {
        databaseDriver =
            AndroidSqliteDriver(RaldenixDatabase.schema, context, "raldenixDatabase.db")
    }
}
