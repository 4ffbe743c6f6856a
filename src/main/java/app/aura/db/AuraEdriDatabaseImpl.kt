/*
 * Implements the database over one SqlDriver. Both query objects share that driver and get this
 * instance, so a write in one can reach the other's listener lists. The schema object reports
 * version 1 and creates the single auraEdri table.
 */
package app.aura.db

import com.obrorix.aura.AuraEdriDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

class AuraEdriDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), AuraEdriDatabase {

  override val auraEdriQueries: AuraEdriQueriesImpl = AuraEdriQueriesImpl(this, driver)

  override val utilQueries: UtilQueriesImpl = UtilQueriesImpl(this, driver)

  object AuraEdriSchema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    override fun create(driver: SqlDriver): Unit {
      // UNIQUE(userId,day,tz) allows only one row per user, day and tz, and the INSERT OR REPLACE
      // in AuraEdriQueriesImpl relies on it to overwrite rows.
      driver.execute(
          identifier = null,
          sql = """
          |CREATE TABLE auraEdri (
          |    userId INTEGER NOT NULL,
          |    day TEXT NOT NULL,
          |    tz INTEGER NOT NULL,
          |    runAt INTEGER NOT NULL,
          |    value INTEGER,
          |    riskLevel INTEGER,
          |    UNIQUE(userId,day,tz)
          |)""".trimMargin(),
          parameters = 0
      )
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
    }
  }
}
