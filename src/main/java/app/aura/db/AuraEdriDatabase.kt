/*
 * Lets the database interface's class object supply the schema and build a database over a given
 * driver.
 */
package app.aura.db

import com.obrorix.aura.AuraEdriDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

fun KClass<AuraEdriDatabase>.schema(): SqlDriver.Schema = AuraEdriDatabaseImpl.AuraEdriSchema

fun KClass<AuraEdriDatabase>.newInstance(driver: SqlDriver): AuraEdriDatabase =
    AuraEdriDatabaseImpl(driver)
