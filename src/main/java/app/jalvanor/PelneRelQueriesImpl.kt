/*
 * Runs typed SQL against the PelneRelLocal table over a shared SqlDriver. Reads return Query
 * objects that register in one of three listener lists. Each write executes its statement and then
 * tells the listeners in all three lists to re-run. The lists are reached through the owning
 * SessionDatabaseImpl, which builds this object, so writes reach the same lists that reads
 * registered in.
 */
package app.jalvanor

import app.session.model.GetAllPelneRel
import app.session.model.PelneRelLocal
import com.obrorix.sessionstorage.PelneRelQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class PelneRelQueriesImpl(
  private val database: SessionDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), PelneRelQueries {
  /**
   * Holds listeners of getAllPelneRel queries. Copy-on-write lets notification iterate while
   * queries register or leave.
   */
  public val aggregateQueries: MutableList<Query<*>> = copyOnWriteList()

  public val countQueries: MutableList<Query<*>> = copyOnWriteList()

  public val allQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The numeric first argument identifies the statement so the driver can reuse it; COUNT(*)
   * always yields exactly one row, 0 for an empty table, so the non-null assertion holds.
   */
  public override fun countAll(): Query<Long> = Query(166355597, countQueries, driver,
      "PelneRel.sq", "countAll", """
  |SELECT COUNT(*)
  |FROM PelneRelLocal
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * SELECT * returns columns in CREATE TABLE order, so cursor indexes 0 to 4 are userId,
   * sequenceId, creationDate, aggregateIdentifier and timestamps.
   */
  public override fun getAll(): Query<PelneRelLocal> = getAll { userId, sequenceId,
      creationDate, aggregateIdentifier, timestamps ->
    PelneRelLocal(
      userId,
      sequenceId,
      creationDate,
      aggregateIdentifier,
      timestamps
    )
  }

  /**
   * Every column is NOT NULL in the schema, so these assertions hold for rows in
   * PelneRelLocal.
   */
  public override fun <T : Any> getAll(mapper: (userId: Long, sequenceId: Long, creationDate: Long,
      aggregateIdentifier: String, timestamps: ByteArray) -> T): Query<T> =
      Query(552308134, allQueries, driver, "PelneRel.sq", "getAll", """
  |SELECT *
  |FROM PelneRelLocal
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getBytes(4)!!
    )
  }

  public override fun getAllPelneRel(aggregateIdentifier: Collection<String>): Query<GetAllPelneRel>
      = getAllPelneRel(aggregateIdentifier) { sequenceId, creationDate, timestamps ->
    GetAllPelneRel(
      sequenceId,
      creationDate,
      timestamps
    )
  }

  /**
   * Cursor indexes 0 to 2 follow the SELECT list in PelneRelQuery.execute, so reordering that list
   * means changing these too.
   */
  public override fun <T : Any>
      getAllPelneRel(aggregateIdentifier: Collection<String>,
      mapper: (sequenceId: Long, creationDate: Long, timestamps: ByteArray) -> T): Query<T> =
      PelneRelQuery(aggregateIdentifier) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getBytes(2)!!
    )
  }

  public override fun deletePelneRel(aggregateIdentifier: Collection<String>): Unit {
    // createArguments yields a parenthesized placeholder list with one ? per identifier, so three
    // identifiers give (?,?,?).
    val aggregateIdentifierIndexes = createArguments(count = aggregateIdentifier.size)
    // The identifier is null because the SQL text changes with the collection size, so no single
    // cached statement fits every call.
    driver.execute(null, """
    |DELETE FROM PelneRelLocal
    |WHERE aggregateIdentifier IN $aggregateIdentifierIndexes
    """.trimMargin(), aggregateIdentifier.size) {
      // SQLite parameters are 1-based, hence index + 1.
      aggregateIdentifier.forEachIndexed { index, aggregateIdentifier_ ->
        bindString(index + 1, aggregateIdentifier_)
      }
    }
    // A delete changes counts, full listings and filtered results alike, so every listener in all
    // three lists re-runs.
    notifyQueries(-492073625, {database.pelneRelQueries.aggregateQueries +
        database.pelneRelQueries.countQueries + database.pelneRelQueries.allQueries})
  }

  public override fun insertPelneRel(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    aggregateIdentifier: String,
    timestamps: ByteArray
  ): Unit {
    // The schema puts a unique index on aggregateIdentifier, so OR REPLACE removes any row with
    // the same identifier; inserting "a" twice leaves one row holding the second call's values.
    driver.execute(-1928497383, """
    |INSERT OR REPLACE INTO PelneRelLocal(userId, sequenceId, creationDate, aggregateIdentifier, timestamps)
    |VALUES(?,?,?,?,?)
    """.trimMargin(), 5) {
      bindLong(1, userId)
      bindLong(2, sequenceId)
      bindLong(3, creationDate)
      bindString(4, aggregateIdentifier)
      bindBytes(5, timestamps)
    }
    notifyQueries(-1928497383, {database.pelneRelQueries.aggregateQueries +
        database.pelneRelQueries.countQueries + database.pelneRelQueries.allQueries})
  }

  /**
   * Being an inner class lets execute use the outer driver. It rebuilds its SQL on every run, so
   * the placeholder count always matches the identifiers it was created with.
   */
  private inner class PelneRelQuery<out T : Any>(
    public val aggregateIdentifier: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(aggregateQueries, mapper) {
    public override fun execute(): SqlCursor {
      val aggregateIdentifierIndexes = createArguments(count = aggregateIdentifier.size)
      return driver.executeQuery(null, """
      |SELECT sequenceId, creationDate, timestamps
      |FROM PelneRelLocal
      |WHERE aggregateIdentifier IN $aggregateIdentifierIndexes
      """.trimMargin(), aggregateIdentifier.size) {
        aggregateIdentifier.forEachIndexed { index, aggregateIdentifier_ ->
          bindString(index + 1, aggregateIdentifier_)
        }
      }
    }

    public override fun toString(): String = "PelneRel.sq:getAllPelneRel"
  }
}
