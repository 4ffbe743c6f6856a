/*
 * Runs the auraEdri delete, upsert and ranged select through the shared driver. Each write goes
 * straight to the driver and then calls notifyQueries with this object's queries list, so any
 * select Query with listeners re-runs. Reads return a Query whose inner class binds user, day
 * range and tz on every execution, and a cursor mapper turns each row into the caller's type or,
 * in the plain overload, an AuraEdriRecord.
 */
package app.aura.db

import com.obrorix.aura.AuraEdriQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import app.aura.model.AuraEdriRecord

class AuraEdriQueriesImpl(
  private val database: AuraEdriDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), AuraEdriQueries {
  /**
   * Select Query objects built here are held in this list while they have listeners, and it is
   * what notifyQueries walks after a write.
   */
  internal val queries: MutableList<Query<*>> = copyOnWriteList()

  override fun deleteAuraEdriByUser(userId: Long): Unit {
    driver.execute(
        identifier = 998807599,
        sql = "DELETE FROM auraEdri WHERE userId = ?",
        parameters = 1
    ) {
      bindLong(1, userId)
    }
    notifyQueries(998807599, {database.auraEdriQueries.queries})
  }

  /**
   * SELECT * yields columns in table order (userId, day, tz, runAt, value, riskLevel), so cursor
   * indices 0 to 5 must match that order; tz is narrowed from Long to Int, and NULL value or
   * riskLevel stays null.
   */
  override fun <T : Any> getAuraEdriByUser(
    userId: Long,
    fromDay: String,
    toDay: String,
    tz: Int,
    mapper: (
      userId: Long,
      day: String,
      tz: Int,
      runAt: Long,
      value: Int?,
      riskLevel: Int?
    ) -> T
  ): Query<T> = AuraEdriByUserQuery(userId, fromDay, toDay, tz) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!.toInt(),
      cursor.getLong(3)!!,
      cursor.getLong(4)?.toInt(),
      cursor.getLong(5)?.toInt()
    )
  }

  override fun getAuraEdriByUser(
    userId: Long,
    fromDay: String,
    toDay: String,
    tz: Int
  ): Query<AuraEdriRecord> = getAuraEdriByUser(userId, fromDay, toDay, tz) { userId, day, tz, runAt,
      value, riskLevel ->
    AuraEdriRecord(
      userId,
      day,
      tz,
      runAt,
      value,
      riskLevel
    )
  }

  override fun insertAuraEdriByUser(
    userId: Long,
    day: String,
    tz: Int,
    runAt: Long,
    value: Int?,
    riskLevel: Int?
  ): Unit {
    // Because of UNIQUE(userId,day,tz), a second insert for the same user, day and tz deletes the
    // old row first, so inserting for user 1 on the same day and tz twice leaves one row with the
    // newer runAt, value and riskLevel.
    driver.execute(
        identifier = -580655939,
        sql = """
        |INSERT OR REPLACE INTO auraEdri (userId,day,tz,runAt,value,riskLevel) VALUES (?,?,?,?,?,?)
        """.trimMargin(),
        parameters = 6
    ) {
      bindLong(1, userId)
      bindString(2, day)
      bindLong(3, tz.toLong())
      bindLong(4, runAt)
      bindLong(5, value?.toLong())
      bindLong(6, riskLevel?.toLong())
    }
    notifyQueries(-580655939, {database.auraEdriQueries.queries})
  }

  private inner class AuraEdriByUserQuery<out T : Any>(
    public val userId: Long,
    public val fromDay: String,
    public val toDay: String,
    public val tz: Int,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queries, mapper) {
    /**
     * BETWEEN is inclusive at both ends and compares the day strings as text, so the range follows
     * character order rather than any date order.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1709299096,
      sql = """
          |SELECT *
          |FROM auraEdri
          |WHERE userId = ?
          |AND day BETWEEN ? AND ?
          |AND tz = ?
          """.trimMargin(),
      parameters = 4
    ) {
      bindLong(1, userId)
      bindString(2, fromDay)
      bindString(3, toDay)
      bindLong(4, tz.toLong())
    }

    override fun toString(): String = "AuraEdri.sq:getAuraEdriByUser"
  }
}
