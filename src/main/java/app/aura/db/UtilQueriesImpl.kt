/*
 * Exposes one query that reads SQLite's last_insert_rowid() on the driver's connection and maps
 * its single column to a Long. The query registers in this object's own queries list.
 */
package app.aura.db

import com.obrorix.aura.UtilQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class UtilQueriesImpl(
  private val database: AuraEdriDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UtilQueries {
  internal val queries: MutableList<Query<*>> = copyOnWriteList()

  override fun lastInsertedId(): Query<Long> = Query(-47095717, queries, driver, "Util.sq", "lastInsertedId",
      """
      |SELECT LAST_INSERT_ROWID()
      """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }
}
