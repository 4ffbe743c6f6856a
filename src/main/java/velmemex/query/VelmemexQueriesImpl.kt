/*
 * Stores and reads rows of the velmemexLocal table through a SQLDelight driver. Each read method
 * builds an inner Query subclass holding its parameters and a lambda that turns one cursor row
 * into mapper arguments. The SQL runs only when that Query's execute is called, not when the
 * method returns. Each read overload without a mapper passes one of the factory objects as mapper,
 * so callers get VelmemexLocal or a compliance result type. Every write runs its statement first
 * and then calls notifyQueries, so listeners re-read only after the row change is made.
 */
package velmemex.query

import com.obrorix.raldenix.VelmemexLocal
import com.obrorix.raldenix.VelmemexQueries
import com.obrorix.raldenix.GetAllComplianceForUser
import com.obrorix.raldenix.GetTotalComplianceForUserSince
import com.obrorix.raldenix.biomarkersclient.RaldenixDatabaseImpl
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Reads and writes rows of velmemexLocal. Each query kind keeps its own listener list. Every
 * write notifies all nine lists, because every query here reads the same table, so any insert,
 * update or delete can change its result.
 */
public class VelmemexQueriesImpl(
  private val database: RaldenixDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), VelmemexQueries {
  /**
   * Each Query subclass passes one of these lists to the Query constructor, which keeps its
   * listeners there. Copy-on-write lists let a listener be added or removed while a notification
   * iterates over them, without disturbing that iteration.
   */
  internal val sinceAndSyncQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by SinceQuery, the user's rows from a start timestamp on.
   */
  internal val sinceQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by MedianQuery, the rows with compliance above 75.
   */
  internal val medianQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by CountQuery, the user's total row count.
   */
  internal val countQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by CountToSyncQuery, the count of rows flagged 0.
   */
  internal val countToSyncQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by RecentSyncedQuery, the latest synced row.
   */
  internal val recentSyncedQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by ByIdQuery, the lookup by row id.
   */
  internal val byIdQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by ComplianceQuery, every compliance value of a user.
   */
  internal val complianceQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Filled by TotalComplianceQuery, the compliance sum since a timestamp.
   */
  internal val totalComplianceQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Maps each row by column index in SELECT * order. Indexes 0 to 4 use !! and throw
   * NullPointerException on NULL, REAL columns are read as Double and narrowed to Float, and
   * integer columns are read as Long and cut to Int. synchronized is true only for 1, so 1 gives
   * true, 0 or 2 give false and NULL gives null.
   */
  public override fun <T : Any> getAllVelmemexForUserSince(
    userId: Long,
    timestamp: Long,
    mapper: (
      id: Long,
      userId: Long,
      appObjectId: String,
      deviceObjectId: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      deviceCompliance: Int?,
      ppgQuality: Int?,
      respirationRate: Float?,
      edaScl: Float?,
      stdAccelerometers: Float?,
      activityCounts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      deviceSerialNumber: String?,
    ) -> T
  ): Query<T> = SinceQuery(userId, timestamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)?.toFloat(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getLong(7)?.toInt(),
      cursor.getLong(8)?.toInt(),
      cursor.getDouble(9)?.toFloat(),
      cursor.getDouble(10)?.toFloat(),
      cursor.getDouble(11)?.toFloat(),
      cursor.getLong(12)?.toInt(),
      cursor.getDouble(13)?.toFloat(),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getString(15)
    )
  }

  /**
   * Uses the same row mapping as getAllVelmemexForUserSince, further filtered by the synchronized
   * flag. A null flag selects only rows whose flag is NULL, not all rows.
   */
  public override fun <T : Any> getAllVelmemexForUserSinceAndSync(
    userId: Long,
    timestamp: Long,
    synchronized: Boolean?,
    mapper: (
      id: Long,
      userId: Long,
      appObjectId: String,
      deviceObjectId: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      deviceCompliance: Int?,
      ppgQuality: Int?,
      respirationRate: Float?,
      edaScl: Float?,
      stdAccelerometers: Float?,
      activityCounts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      deviceSerialNumber: String?,
    ) -> T
  ): Query<T> = SinceAndSyncQuery(userId, timestamp, synchronized) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)?.toFloat(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getLong(7)?.toInt(),
      cursor.getLong(8)?.toInt(),
      cursor.getDouble(9)?.toFloat(),
      cursor.getDouble(10)?.toFloat(),
      cursor.getDouble(11)?.toFloat(),
      cursor.getLong(12)?.toInt(),
      cursor.getDouble(13)?.toFloat(),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getString(15)
    )
  }

  /**
   * Uses the same column mapping as getAllVelmemexForUserSince; the rows come from MedianQuery,
   * which filters on compliance.
   */
  public override fun <T : Any> getValuesForMedian(
    userId: Long,
    timestamp: Long,
    mapper: (
      id: Long,
      userId: Long,
      appObjectId: String,
      deviceObjectId: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      deviceCompliance: Int?,
      ppgQuality: Int?,
      respirationRate: Float?,
      edaScl: Float?,
      stdAccelerometers: Float?,
      activityCounts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      deviceSerialNumber: String?,
    ) -> T
  ): Query<T> = MedianQuery(userId, timestamp) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)?.toFloat(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getLong(7)?.toInt(),
      cursor.getLong(8)?.toInt(),
      cursor.getDouble(9)?.toFloat(),
      cursor.getDouble(10)?.toFloat(),
      cursor.getDouble(11)?.toFloat(),
      cursor.getLong(12)?.toInt(),
      cursor.getDouble(13)?.toFloat(),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getString(15)
    )
  }

  /**
   * count(*) returns exactly one row, 0 for a user with no rows, so column 0 is not NULL when the
   * !! applies.
   */
  public override fun countItems(userId: Long): Query<Long> = CountQuery(userId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts only rows whose synchronized is 0, so rows with a NULL flag fall in neither this count
   * nor the synchronized set.
   */
  public override fun countItemsToSync(userId: Long): Query<Long> =
      CountToSyncQuery(userId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Yields zero or one row, mapped the same way as getAllVelmemexForUserSince.
   */
  public override fun <T : Any> getMostRecentSynchronizedVelmemex(userId: Long, mapper: (
    id: Long,
    userId: Long,
    appObjectId: String,
    deviceObjectId: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    deviceCompliance: Int?,
    ppgQuality: Int?,
    respirationRate: Float?,
    edaScl: Float?,
    stdAccelerometers: Float?,
    activityCounts: Int?,
    hrv: Float?,
    synchronized: Boolean?,
    deviceSerialNumber: String?,
  ) -> T): Query<T> = RecentSyncedQuery(userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)?.toFloat(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getLong(7)?.toInt(),
      cursor.getLong(8)?.toInt(),
      cursor.getDouble(9)?.toFloat(),
      cursor.getDouble(10)?.toFloat(),
      cursor.getDouble(11)?.toFloat(),
      cursor.getLong(12)?.toInt(),
      cursor.getDouble(13)?.toFloat(),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getString(15)
    )
  }

  /**
   * Looks a row up by id alone, with no user condition, and maps it like the other whole-row
   * reads.
   */
  public override fun <T : Any> getVelmemexById(velmemexId: Long, mapper: (
    id: Long,
    userId: Long,
    appObjectId: String,
    deviceObjectId: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    deviceCompliance: Int?,
    ppgQuality: Int?,
    respirationRate: Float?,
    edaScl: Float?,
    stdAccelerometers: Float?,
    activityCounts: Int?,
    hrv: Float?,
    synchronized: Boolean?,
    deviceSerialNumber: String?,
  ) -> T): Query<T> = ByIdQuery(velmemexId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getDouble(5)?.toFloat(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getLong(7)?.toInt(),
      cursor.getLong(8)?.toInt(),
      cursor.getDouble(9)?.toFloat(),
      cursor.getDouble(10)?.toFloat(),
      cursor.getDouble(11)?.toFloat(),
      cursor.getLong(12)?.toInt(),
      cursor.getDouble(13)?.toFloat(),
      cursor.getLong(14)?.let { it == 1L },
      cursor.getString(15)
    )
  }

  /**
   * Inserts one row. If the values clash with a unique constraint, INSERT OR REPLACE deletes the
   * old row first, so that row's synchronized flag is lost with it.
   */
  public override fun insertVelmemexEntry(
    userId: Long,
    appObjectId: String,
    deviceObjectId: String,
    deviceSerialNumber: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    deviceCompliance: Int?,
    ppgQuality: Int?,
    respirationRate: Float?,
    edaScl: Float?,
    stdAccelerometers: Float?,
    activityCounts: Int?,
    hrv: Float?,
  ) {
    // id and synchronized are not in the column list, so they take whatever the table definition
    // gives them. Columns are bound by name, so deviceSerialNumber can come fourth here although
    // it is last in SELECT * order.
    driver.execute(1039096517, """
        |INSERT OR REPLACE INTO velmemexLocal (
        |userId,
        |appObjectId,
        |deviceObjectId,
        |deviceSerialNumber,
        |timestamp,
        |temperature,
        |heartRate,
        |deviceCompliance,
        |ppgQuality,
        |respirationRate,
        |edaScl,
        |stdAccelerometers,
        |activityCounts,
        |hrv
        |)
        |VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 14) {
          bindLong(1, userId)
          bindString(2, appObjectId)
          bindString(3, deviceObjectId)
          bindString(4, deviceSerialNumber)
          bindLong(5, timestamp)
          // Floats widen to Double before binding, so 36.6f is stored as 36.59999847412109375; a
          // null binds SQL NULL.
          bindDouble(6, temperature?.toDouble())
          bindDouble(7, heartRate?.toDouble())
          // Ints widen to Long without change, and a null binds NULL.
          bindLong(8, deviceCompliance?.toLong())
          bindLong(9, ppgQuality?.toLong())
          bindDouble(10, respirationRate?.toDouble())
          bindDouble(11, edaScl?.toDouble())
          bindDouble(12, stdAccelerometers?.toDouble())
          bindLong(13, activityCounts?.toLong())
          bindDouble(14, hrv?.toDouble())
        }
    // Uses the statement's own identifier. The lambda builds a fresh combined list from the
    // current contents of the nine lists when notifyQueries calls it.
    notifyQueries(1039096517) {
      database.velmemexQueries.sinceAndSyncQueries +
          database.velmemexQueries.sinceQueries +
          database.velmemexQueries.medianQueries +
          database.velmemexQueries.countQueries +
          database.velmemexQueries.countToSyncQueries +
          database.velmemexQueries.recentSyncedQueries +
          database.velmemexQueries.byIdQueries +
          database.velmemexQueries.complianceQueries +
          database.velmemexQueries.totalComplianceQueries
    }
  }

  /**
   * Returns one row per stored velmemex of the user, across all timestamps; a NULL compliance is
   * passed through as null.
   */
  public override fun <T : Any> getAllComplianceForUser(userId: Long, mapper: (deviceCompliance: Int?) ->
      T): Query<T> = ComplianceQuery(userId) { cursor ->
    mapper(
      cursor.getLong(0)?.toInt()
    )
  }

  /**
   * Sets the flag on every row of the user whose timestamp equals the given one exactly. If no row
   * matches, nothing changes, yet listeners are still notified.
   */
  public override fun markVelmemexAsSynchronized(userId: Long, timestamp: Long) {
    driver.execute(886203359, """
        |UPDATE velmemexLocal
        |SET synchronized = 1
        |WHERE userId = ?
        |AND timestamp = ?
        """.trimMargin(), 2) {
          bindLong(1, userId)
          bindLong(2, timestamp)
        }
    notifyQueries(886203359) {
      database.velmemexQueries.sinceAndSyncQueries +
          database.velmemexQueries.sinceQueries +
          database.velmemexQueries.medianQueries +
          database.velmemexQueries.countQueries +
          database.velmemexQueries.countToSyncQueries +
          database.velmemexQueries.recentSyncedQueries +
          database.velmemexQueries.byIdQueries +
          database.velmemexQueries.complianceQueries +
          database.velmemexQueries.totalComplianceQueries
    }
  }

  /**
   * Removes every row of the user at exactly that timestamp, whether synchronized or not, and
   * notifies even when nothing was deleted.
   */
  public override fun deleteVelmemexEntry(userId: Long, timestamp: Long) {
    driver.execute(-1676407241, """
        |DELETE FROM velmemexLocal
        |WHERE userId = ?
        |AND timestamp = ?
        """.trimMargin(), 2) {
          bindLong(1, userId)
          bindLong(2, timestamp)
        }
    notifyQueries(-1676407241) {
      database.velmemexQueries.sinceAndSyncQueries +
          database.velmemexQueries.sinceQueries +
          database.velmemexQueries.medianQueries +
          database.velmemexQueries.countQueries +
          database.velmemexQueries.countToSyncQueries +
          database.velmemexQueries.recentSyncedQueries +
          database.velmemexQueries.byIdQueries +
          database.velmemexQueries.complianceQueries +
          database.velmemexQueries.totalComplianceQueries
    }
  }

  /**
   * Deletes only rows with synchronized = 1 and a timestamp strictly before the cutoff. With
   * synced rows at 100 and 200 and a cutoff of 200, only the row at 100 is removed; rows flagged 0
   * or NULL stay.
   */
  public override fun deleteSynchronizedRaldenixBefore(userId: Long, timestamp: Long) {
    driver.execute(1801845035, """
        |DELETE FROM velmemexLocal
        |WHERE userId = ?
        |AND synchronized = 1
        |AND timestamp < ?
        """.trimMargin(), 2) {
          bindLong(1, userId)
          bindLong(2, timestamp)
        }
    notifyQueries(1801845035) {
      database.velmemexQueries.sinceAndSyncQueries +
          database.velmemexQueries.sinceQueries +
          database.velmemexQueries.medianQueries +
          database.velmemexQueries.countQueries +
          database.velmemexQueries.countToSyncQueries +
          database.velmemexQueries.recentSyncedQueries +
          database.velmemexQueries.byIdQueries +
          database.velmemexQueries.complianceQueries +
          database.velmemexQueries.totalComplianceQueries
    }
  }

  /**
   * SUM yields one row. With no matching rows, or only NULL compliance values, it is NULL, so the
   * mapper gets null rather than 0.0; for values 80 and 90 the mapper gets 170.0.
   */
  public override fun <T : Any> getTotalComplianceForUserSince(
    userId: Long,
    timestamp: Long,
    mapper: (SUM_deviceCompliance: Double?) -> T,
  ): Query<T> = TotalComplianceQuery(userId, timestamp) { cursor ->
    mapper(
      cursor.getDouble(0)
    )
  }

  /**
   * Passes the factory object as the sixteen-argument mapper, giving a Query<VelmemexLocal>.
   */
  public override fun getAllVelmemexForUserSince(userId: Long, timestamp: Long):
      Query<VelmemexLocal> = getAllVelmemexForUserSince(userId, timestamp,
      VelmemexLocalSinceFactory)

  /**
   * The synchronized filter is passed through unchanged, so null still selects only rows with a
   * NULL flag.
   */
  public override fun getAllVelmemexForUserSinceAndSync(
    userId: Long,
    timestamp: Long,
    synchronized: Boolean?,
  ): Query<VelmemexLocal> = getAllVelmemexForUserSinceAndSync(userId, timestamp, synchronized,
      VelmemexLocalSinceSyncFactory)

  /**
   * Wraps each compliance value, null included, in GetAllComplianceForUser.
   */
  public override fun getAllComplianceForUser(userId: Long): Query<GetAllComplianceForUser> =
      getAllComplianceForUser(userId, ComplianceResultFactory)

  /**
   * Uses VelmemexLocalByIdFactory as the mapper.
   */
  public override fun getVelmemexById(velmemexId: Long): Query<VelmemexLocal> =
      getVelmemexById(velmemexId, VelmemexLocalByIdFactory)

  /**
   * Uses VelmemexLocalRecentSyncFactory as the mapper; an empty result means no synced row exists
   * for the user.
   */
  public override fun getMostRecentSynchronizedVelmemex(userId: Long): Query<VelmemexLocal> =
      getMostRecentSynchronizedVelmemex(userId, VelmemexLocalRecentSyncFactory)

  /**
   * Uses TotalComplianceFactory, so a NULL sum arrives as a GetTotalComplianceForUserSince holding
   * null.
   */
  public override fun getTotalComplianceForUserSince(userId: Long, timestamp: Long):
      Query<GetTotalComplianceForUserSince> = getTotalComplianceForUserSince(userId, timestamp,
      TotalComplianceFactory)

  /**
   * Returns whole rows, not a median; any median must be computed from these rows by the caller.
   */
  public override fun getValuesForMedian(userId: Long, timestamp: Long): Query<VelmemexLocal> =
      getValuesForMedian(userId, timestamp, VelmemexLocalFactory)

  /**
   * Declared inner so it can reach this instance's driver and countQueries.
   */
  public inner class CountQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(countQueries, mapper) {
    // A fixed identifier paired with fixed SQL lets the driver reuse the prepared statement on
    // each execute, so the result reflects the table at that moment.
    override fun execute(): SqlCursor {
      return driver.executeQuery(1476237389, """
      |SELECT count(*)
      |FROM velmemexLocal
      |WHERE userId = ?
      """.trimMargin(), 1) {
        bindLong(1, userId)
      }
    }

    // The label names the .sq file and query, so a printed Query shows which statement it runs.
    override fun toString(): String = "Velmemex.sq:countItems"
  }

  public inner class CountToSyncQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(countToSyncQueries, mapper) {
    override fun execute(): SqlCursor {
      // synchronized = 0 is not true for NULL in SQL, so rows that never received a flag are left
      // out of the count.
      return driver.executeQuery(-666485149, """
      |SELECT count(*)
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND synchronized = 0
      """.trimMargin(), 1) {
        bindLong(1, userId)
      }
    }

    override fun toString(): String = "Velmemex.sq:countItemsToSync"
  }

  public inner class RecentSyncedQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(recentSyncedQueries, mapper) {
    override fun execute(): SqlCursor {
      // ORDER BY timestamp DESC LIMIT 1 keeps the latest synced row; if two rows share that
      // timestamp, which one comes back is not defined.
      return driver.executeQuery(-2108081770, """
      |SELECT *
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND synchronized = 1
      |ORDER BY timestamp DESC
      |LIMIT 1
      """.trimMargin(), 1) {
        bindLong(1, userId)
      }
    }

    override fun toString(): String = "Velmemex.sq:getMostRecentSynchronizedVelmemex"
  }

  public inner class ByIdQuery<out T : Any>(
    @JvmField
    public val velmemexId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(byIdQueries, mapper) {
    override fun execute(): SqlCursor {
      // Matches on id only, so a row belonging to any user can be returned.
      return driver.executeQuery(1059992026, """
      |SELECT *
      |FROM velmemexLocal
      |WHERE id = ?
      """.trimMargin(), 1) {
        bindLong(1, velmemexId)
      }
    }

    override fun toString(): String = "Velmemex.sq:getVelmemexById"
  }

  public inner class ComplianceQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(complianceQueries, mapper) {
    override fun execute(): SqlCursor {
      // There is no timestamp filter and no ORDER BY, so every compliance value of the user comes
      // back in an unspecified order.
      return driver.executeQuery(-256265838, """
      |SELECT deviceCompliance
      |FROM velmemexLocal
      |WHERE userId = ?
      """.trimMargin(), 1) {
        bindLong(1, userId)
      }
    }

    override fun toString(): String = "Velmemex.sq:getAllComplianceForUser"
  }

  public inner class TotalComplianceQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    @JvmField
    public val timestamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(totalComplianceQueries, mapper) {
    override fun execute(): SqlCursor {
      // timestamp >= ? makes the start inclusive; rows with a NULL compliance add nothing to the
      // sum.
      return driver.executeQuery(296853675, """
      |SELECT SUM(deviceCompliance)
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND timestamp >= ?
      """.trimMargin(), 2) {
        bindLong(1, userId)
        bindLong(2, timestamp)
      }
    }

    override fun toString(): String =
        "Velmemex.sq:getTotalComplianceForUserSince"
  }

  public inner class MedianQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    @JvmField
    public val timestamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(medianQueries, mapper) {
    override fun execute(): SqlCursor {
      // deviceCompliance > 75 drops 75 itself and any NULL while keeping 76. There is no ORDER BY,
      // so values come back unsorted.
      return driver.executeQuery(-1893791145, """
      |SELECT *
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND timestamp >= ?
      |AND deviceCompliance > 75
      """.trimMargin(), 2) {
        bindLong(1, userId)
        bindLong(2, timestamp)
      }
    }

    override fun toString(): String = "Velmemex.sq:getValuesForMedian"
  }

  public inner class SinceQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    @JvmField
    public val timestamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(sinceQueries, mapper) {
    override fun execute(): SqlCursor {
      // timestamp >= ? makes the start inclusive: a row at 1000 is returned when the timestamp
      // argument is 1000.
      return driver.executeQuery(-541697727, """
      |SELECT *
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND timestamp >= ?
      """.trimMargin(), 2) {
        bindLong(1, userId)
        bindLong(2, timestamp)
      }
    }

    override fun toString(): String = "Velmemex.sq:getAllVelmemexForUserSince"
  }

  public inner class SinceAndSyncQuery<out T : Any>(
    @JvmField
    public val userId: Long,
    @JvmField
    public val timestamp: Long,
    @JvmField
    public val synchronized: Boolean?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(sinceAndSyncQueries, mapper) {
    /**
     * Passes null as identifier because the SQL text differs between the IS and = forms, so one
     * fixed identifier would stand for two different statements.
     */
    override fun execute(): SqlCursor {
      // A null flag needs IS so that rows with a NULL value match
      return driver.executeQuery(null, """
      |SELECT *
      |FROM velmemexLocal
      |WHERE userId = ?
      |AND timestamp >= ?
      |AND synchronized ${ if (synchronized == null) "IS" else "=" } ?
      """.trimMargin(), 3) {
        bindLong(1, userId)
        bindLong(2, timestamp)
        // true binds 1 and false binds 0, the values markVelmemexAsSynchronized and
        // countItemsToSync use; null binds NULL, which together with IS picks rows whose flag is
        // NULL.
        bindLong(3, synchronized?.let { if (it) 1L else 0L })
      }
    }

    override fun toString(): String =
        "Velmemex.sq:getAllVelmemexForUserSinceAndSync"
  }
}
