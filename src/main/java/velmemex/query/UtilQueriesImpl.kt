/*
 * Exposes SQLite's LAST_INSERT_ROWID() as a Query that returns the rowid of the most recent
 * successful insert.
 */
package velmemex.query

import com.obrorix.raldenix.UtilQueries
import com.obrorix.raldenix.biomarkersclient.RaldenixDatabaseImpl
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class UtilQueriesImpl(
  private val database: RaldenixDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UtilQueries {
  internal val lastInsertedId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The rowid is tracked per connection, so the result only has meaning on the same connection
   * that made the insert.
   */
  override fun lastInsertedId(): Query<Long> = Query(-680780723, lastInsertedId, driver, "Util.sq",
      "lastInsertedId", "SELECT LAST_INSERT_ROWID()") { cursor ->
    cursor.getLong(0)!!
  }
}
