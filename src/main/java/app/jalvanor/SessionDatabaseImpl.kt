/*
 * Builds the session database: one SessionDatabaseImpl shares a single driver among three query
 * objects and passes itself so each can reach the others' listener lists. SessionSchema creates or
 * upgrades the SQLite tables behind them. create lays out the version-4 tables in one pass for a
 * new database, while migrate replays only the steps between the stored and target versions. Both
 * must end in the same tables.
 */
package app.jalvanor

import com.obrorix.sessionstorage.SessionDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SessionDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), SessionDatabase {
  /**
   * Every query object gets this instance and the same driver, so a write in one can notify reads
   * registered in another.
   */
  public override val bvpValuesQueries: BvpValuesQueriesImpl = BvpValuesQueriesImpl(this, driver)

  public override val jalvaNorQueries: JalvaNorQueriesImpl = JalvaNorQueriesImpl(this, driver)

  public override val pelneRelQueries: PelneRelQueriesImpl =
      PelneRelQueriesImpl(this, driver)

  public object SessionSchema : SqlDriver.Schema {
    // Raising this number needs a matching step in migrate and the same change in create.
    public override val version: Int
      get() = 4

    public override fun create(driver: SqlDriver): Unit {
      driver.execute(null, """
          |CREATE TABLE PelneRelLocal (
          |    userId INTEGER NOT NULL,
          |    sequenceId INTEGER NOT NULL,
          |    creationDate INTEGER NOT NULL,
          |    aggregateIdentifier TEXT NOT NULL,
          |    timestamps BLOB NOT NULL,
          |    UNIQUE(userId, sequenceId, creationDate, aggregateIdentifier)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE BvpValuesLocal (
          |    userId INTEGER NOT NULL,
          |    sequenceId INTEGER NOT NULL,
          |    creationDate INTEGER NOT NULL,
          |    aggregateIdentifier TEXT NOT NULL,
          |    startTimestamp INTEGER NOT NULL,
          |    bvpValues BLOB NOT NULL,
          |    UNIQUE(userId, sequenceId, creationDate, aggregateIdentifier)
          |)
          """.trimMargin(), 0)
      // blob is the only nullable column in these tables; isEmbProcessed defaults to 0, so rows
      // inserted without it start unprocessed.
      driver.execute(null, """
          |CREATE TABLE embBlobLocal (
          |    userId INTEGER NOT NULL,
          |    sequenceId INTEGER NOT NULL,
          |    creationDate INTEGER NOT NULL,
          |    blob BLOB,
          |    isEmbProcessed INTEGER NOT NULL DEFAULT 0,
          |    UNIQUE(userId, sequenceId, creationDate)
          |)
          """.trimMargin(), 0)
      // The indexes come after the tables they reference; being unique, each allows only one row
      // per aggregateIdentifier in its table.
      driver.execute(null, """
          |CREATE UNIQUE INDEX idx_ibi_timestamps_aggregate_identifier
          |ON PelneRelLocal (aggregateIdentifier)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE UNIQUE INDEX idx_bvp_values_aggregate_identifier
          |ON BvpValuesLocal (aggregateIdentifier)
          """.trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
      // The checks run in ascending order, so an upgrade from 1 to 4 applies all three steps in
      // sequence, while 3 to 4 only creates BvpValuesLocal.
      if (oldVersion <= 1 && newVersion > 1) {
        // SQLite requires a default when it adds a NOT NULL column to a table that may hold rows,
        // so every existing embBlobLocal row gets 0.
        driver.execute(null, """
            |ALTER TABLE embBlobLocal
            |ADD COLUMN isEmbProcessed INTEGER NOT NULL DEFAULT 0
            """.trimMargin(), 0)
      }
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, """
            |CREATE TABLE PelneRelLocal (
            |    userId INTEGER NOT NULL,
            |    sequenceId INTEGER NOT NULL,
            |    creationDate INTEGER NOT NULL,
            |    aggregateIdentifier TEXT NOT NULL,
            |    timestamps BLOB NOT NULL,
            |    UNIQUE(userId, sequenceId, creationDate, aggregateIdentifier)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE UNIQUE INDEX idx_ibi_timestamps_aggregate_identifier
            |ON PelneRelLocal (aggregateIdentifier)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, """
            |CREATE TABLE BvpValuesLocal (
            |    userId INTEGER NOT NULL,
            |    sequenceId INTEGER NOT NULL,
            |    creationDate INTEGER NOT NULL,
            |    aggregateIdentifier TEXT NOT NULL,
            |    startTimestamp INTEGER NOT NULL,
            |    bvpValues BLOB NOT NULL,
            |    UNIQUE(userId, sequenceId, creationDate, aggregateIdentifier)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE UNIQUE INDEX idx_bvp_values_aggregate_identifier
            |ON BvpValuesLocal (aggregateIdentifier)
            """.trimMargin(), 0)
      }
    }
  }
}
