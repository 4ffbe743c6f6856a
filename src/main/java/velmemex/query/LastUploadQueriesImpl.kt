/*
 * Reads and writes the last upload time for each name in the lastUpload table through an SQL
 * driver. getLastUpload builds a Query that maps each row's first column to a string and its
 * second column to a long, and it keeps that query's listeners in the getLastUpload list.
 * insertLastUpload writes a row, replacing any row that conflicts on a unique key, and then
 * notifies listeners so that subscribed queries run again.
 */
package velmemex.query

import com.obrorix.raldenix.LastUpload
import com.obrorix.raldenix.LastUploadQueries
import com.obrorix.raldenix.biomarkersclient.RaldenixDatabaseImpl
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

public class LastUploadQueriesImpl(
  private val database: RaldenixDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), LastUploadQueries {
  internal val getLastUpload: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position from SELECT *, so the table must list the name before the time,
   * and a NULL in either column throws at the !!.
   */
  public override fun <T : Any> getLastUpload(mapper: (velmemexName: String, lastUpload: Long) ->
      T): Query<T> = Query(-274659756, getLastUpload, driver, "LastUpload.sq", "getLastUpload",
      "SELECT * FROM lastUpload") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  public override fun getLastUpload(): Query<LastUpload> = getLastUpload { velmemexName,
      lastUpload ->
    LastUpload(
      velmemexName,
      lastUpload
    )
  }

  /**
   * Binding indices start at 1 and follow the order of the placeholders.
   */
  public override fun insertLastUpload(velmemexName: String, lastUpload: Long) {
    driver.execute(-886833079, """
        |INSERT OR REPLACE INTO lastUpload (velmemexName, lastUpload)
        |VALUES (?,?)
        """.trimMargin(), 2) {
          bindString(1, velmemexName)
          bindLong(2, lastUpload)
    }
    // This runs after the write, so getLastUpload queries that run again see the new row.
    notifyQueries(-886833079) { database.lastUploadQueries.getLastUpload }
  }
}
