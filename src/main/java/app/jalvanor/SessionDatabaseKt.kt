/*
 * Gives callers the schema and a driver-backed database through extensions on the SessionDatabase
 * class reference.
 */
package app.jalvanor

import com.obrorix.sessionstorage.SessionDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

public fun KClass<SessionDatabase>.schema(): SqlDriver.Schema = SessionDatabaseImpl.SessionSchema

public fun KClass<SessionDatabase>.newInstance(driver: SqlDriver): SessionDatabase =
    SessionDatabaseImpl(driver)
