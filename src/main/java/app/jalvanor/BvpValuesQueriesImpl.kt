/*
 * Runs the SQL for the BvpValuesLocal table through a SqlDriver and returns SQLDelight Query
 * objects. Reads come from three queries, each registered in its own listener list: a row count, a
 * full-table select, and a select filtered by a set of aggregate identifiers. Insert and delete
 * write through the driver and then notify all three lists, so every live query on this table
 * re-executes. The transacter base lets callers group these calls in a transaction.
 */
package app.jalvanor

import app.session.model.BvpValuesLocal
import app.session.model.GetAllBvpValues
import com.obrorix.sessionstorage.BvpValuesQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class BvpValuesQueriesImpl(
    private val database: SessionDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), BvpValuesQueries {

    /**
     * Listeners for queries built by getAllBvpValues; each AggregateQuery is handed this list
     * through the Query constructor.
     */
    internal val allBvpValuesQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * The SQL is rebuilt on each execution, because the number of IN placeholders follows the size
     * of aggregateIdentifiers.
     */
    private inner class AggregateQuery<out T : Any>(val aggregateIdentifiers: Collection<String>, mapper: (SqlCursor) -> T) : Query<T>(allBvpValuesQueries, mapper) {
        override fun execute(): SqlCursor {
            val aggregateIdentifierIndexes = createArguments(aggregateIdentifiers.size)
            // The identifier is null because the SQL text varies with the key count, so no single
            // statement stands for this query. Rows come back ordered by startTimestamp.
            return driver.executeQuery(null, """
          |SELECT sequenceId, creationDate, startTimestamp, bvpValues
          |FROM BvpValuesLocal
          |WHERE aggregateIdentifier IN $aggregateIdentifierIndexes
          |ORDER BY startTimestamp
          """.trimMargin(), aggregateIdentifiers.size) {
            // Placeholders are 1-based, so the key at index i binds to position i + 1. For keys
            // [a, b] there are two slots, filled as 1=a and 2=b.
            aggregateIdentifiers.forEachIndexed { index, aggregateIdentifier ->
                bindString(index + 1, aggregateIdentifier)
            }
        }
        }

        override fun toString(): String = "BvpValues.sq:getAllBvpValues"
    }

    override fun countAll(): Query<Long> {
        // COUNT(*) always yields exactly one non-null row, so the non-null assertion on column 0
        // holds even for an empty table.
        return Query(791507774, countQueries, driver, "BvpValues.sq", "countAll", """
  |SELECT COUNT(*)
  |FROM BvpValuesLocal
  """.trimMargin()) { cursor ->
            cursor.getLong(0)!!
        }
    }

    override fun deleteBvpValues(
        aggregateIdentifier: Collection<String>
    ) {
        val aggregateIdentifierIndexes = createArguments(aggregateIdentifier.size)
        driver.execute(null, """
    |DELETE FROM BvpValuesLocal
    |WHERE aggregateIdentifier IN $aggregateIdentifierIndexes
    """.trimMargin(), aggregateIdentifier.size) {
            aggregateIdentifier.forEachIndexed { index, aggregateIdentifier ->
                bindString(index + 1, aggregateIdentifier)
            }
        }
        // Every list is notified, not just allBvpValuesQueries, because removing rows also changes
        // the count and the full-table result.
        notifyQueries(-702188857, {database.bvpValuesQueries.allBvpValuesQueries + database.bvpValuesQueries.countQueries + database.bvpValuesQueries.allQueries})
    }

    internal val countQueries: MutableList<Query<*>> = copyOnWriteList()

    override fun <T : Any> getAllBvpValues(aggregateIdentifier: Collection<String>, mapper: (sequenceId: Long, creationDate: Long, startTimestamp: Long, bvpValues: ByteArray) -> T): Query<T> {
        return AggregateQuery(aggregateIdentifier) { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getLong(1)!!,
                cursor.getLong(2)!!,
                cursor.getBytes(3)!!
            )
        }
    }

    override fun insertBvpValues(
        userId: Long,
        sequenceId: Long,
        creationDate: Long,
        aggregateIdentifier: String,
        startTimestamp: Long,
        bvpValues: ByteArray
    ) {
        // With INSERT OR REPLACE, a row that collides with an existing one on a unique constraint
        // replaces it instead of failing.
        driver.execute(877921657, """INSERT OR REPLACE INTO BvpValuesLocal(userId, sequenceId, creationDate, aggregateIdentifier, startTimestamp, bvpValues)
        |VALUES(?,?,?,?,?,?)""".trimMargin(), 6) {
            bindLong(1, userId)
            bindLong(2, sequenceId)
            bindLong(3, creationDate)
            bindString(4, aggregateIdentifier)
            bindLong(5, startTimestamp)
            bindBytes(6, bvpValues)
        }
        // All three listener lists re-run, since a new or replaced row can change any of their
        // results.
        notifyQueries(877921657, {database.bvpValuesQueries.allBvpValuesQueries + database.bvpValuesQueries.countQueries + database.bvpValuesQueries.allQueries})
    }

    internal val allQueries: MutableList<Query<*>> = copyOnWriteList()

    override fun <T : Any> getAll(mapper: (userId: Long, sequenceId: Long, creationDate: Long, aggregateIdentifier: String, startTimestamp: Long, bvpValues: ByteArray) -> T): Query<T> {
        // SELECT * relies on the table's column order matching the mapper's indexes: userId,
        // sequenceId, creationDate, aggregateIdentifier, startTimestamp, bvpValues.
        return Query(544020119, allQueries, driver, "BvpValues.sq", "getAll", """
  |SELECT *
  |FROM BvpValuesLocal
  """.trimMargin()) { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getLong(1)!!,
                cursor.getLong(2)!!,
                cursor.getString(3)!!,
                cursor.getLong(4)!!,
                cursor.getBytes(5)!!
            )
        }
    }

    /**
     * Fixes the mapper to build GetAllBvpValues rows, keeping the same listener list and ordering
     * as the generic overload.
     */
    override fun getAllBvpValues(aggregateIdentifier: Collection<String>): Query<GetAllBvpValues> {
        return getAllBvpValues(aggregateIdentifier) { sequenceId, creationDate, startTimestamp, bvpValues ->
            GetAllBvpValues(sequenceId, creationDate, startTimestamp, bvpValues)
        }
    }

    override fun getAll(): Query<BvpValuesLocal> {
        return getAll { userId, sequenceId, creationDate, aggregateIdentifier, startTimestamp, bvpValues ->
            BvpValuesLocal(userId, sequenceId, creationDate, aggregateIdentifier, startTimestamp, bvpValues)
        }
    }
}
