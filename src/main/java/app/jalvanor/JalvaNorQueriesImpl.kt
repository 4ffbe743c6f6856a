/*
 * Stores per-user embedding blobs in the embBlobLocal table through SqlDelight and hands them back
 * as observable queries. Each read method builds an inner Query object that registers itself in
 * one of four listener lists. Every write that changes rows runs its SQL and then notifies all
 * four lists, so any live list, page or count query re-runs after an insert, update, clear or
 * delete. Blobs are removed in two steps: a clear method sets blob to NULL, and
 * deleteClearedJalvaNor later deletes those rows for all users.
 */
package app.jalvanor

import app.session.model.EmbBlobLocal
import com.obrorix.sessionstorage.JalvaNorQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class JalvaNorQueriesImpl(
  private val database: SessionDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), JalvaNorQueries {
  /**
   * Listener lists, one per read query kind; copy-on-write lets a query register or unregister
   * while notifyQueries is iterating over the list.
   */
  internal val allByUserQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val allPagedQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val countQueries: MutableList<Query<*>> = copyOnWriteList()

  internal val countRowsQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indexes 0 to 4 follow the SELECT * column order of embBlobLocal; only blob may be null,
   * and the !! on the other columns throws if the table ever returns NULL for them.
   */
  override fun <T : Any> getAllJalvaNorByUser(userId: Long, mapper: (
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    blob: ByteArray?,
    isEmbProcessed: Long
  ) -> T): Query<T> = AllJalvaNorByUserQuery(userId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!
    )
  }

  /**
   * Convenience overload that maps each row straight into EmbBlobLocal using the generic overload
   * above.
   */
  override fun getAllJalvaNorByUser(userId: Long): Query<EmbBlobLocal> = getAllJalvaNorByUser(userId) { userId_, sequenceId, creationDate, blob, isEmbProcessed ->
    EmbBlobLocal(
      userId_,
      sequenceId,
      creationDate,
      blob,
      isEmbProcessed
    )
  }

  /**
   * Same row mapping as getAllJalvaNorByUser, but only one page of the creationDate-ordered result
   * is read.
   */
  override fun <T : Any> getAllJalvaNorByUserPaged(
    userId: Long,
    limit: Long,
    offset: Long,
    mapper: (
      userId: Long,
      sequenceId: Long,
      creationDate: Long,
      blob: ByteArray?,
      isEmbProcessed: Long
    ) -> T
  ): Query<T> = AllJalvaNorByUserPagedQuery(userId, limit, offset) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!
    )
  }

  override fun getAllJalvaNorByUserPaged(
    userId: Long,
    limit: Long,
    offset: Long
  ): Query<EmbBlobLocal> = getAllJalvaNorByUserPaged(userId, limit, offset) { userId_, sequenceId, creationDate, blob, isEmbProcessed ->
    EmbBlobLocal(
      userId_,
      sequenceId,
      creationDate,
      blob,
      isEmbProcessed
    )
  }

  /**
   * COUNT always yields exactly one row, so reading column 0 with !! does not fail, even for a
   * user with no rows (result 0).
   */
  override fun getJalvaNorCountByUser(userId: Long): Query<Long> = JalvaNorCountQuery(userId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Unlike getJalvaNorCountByUser, this also counts cleared rows; after clearing 2 of 5 blobs it
   * gives 5 while the blob count gives 3, until deleteClearedJalvaNor runs.
   */
  override fun countRowsForUser(userId: Long): Query<Long> = CountRowsForUserQuery(userId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun storeEmbBlob(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    blob: ByteArray
  ) {
        // isEmbProcessed is not bound here, so a new row gets whatever value the table supplies
        // when that column is omitted.
        driver.execute(2125144640, """
    |INSERT INTO embBlobLocal (
    |    userId,
    |    sequenceId,
    |    creationDate,
    |    blob
    |)
    |VALUES (?,?,?,?)
    """.trimMargin(), 4) {
      bindLong(1, userId)
      bindLong(2, sequenceId)
      bindLong(3, creationDate)
      bindBytes(4, blob)
    }
    // All four lists are notified because a new row with a blob changes every list, page and count
    // for that user.
    notifyQueries(2125144640) { database.jalvaNorQueries.allByUserQueries + database.jalvaNorQueries.allPagedQueries + database.jalvaNorQueries.countQueries + database.jalvaNorQueries.countRowsQueries }
  }

  override fun setEmbProcessed(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    isEmbProcessed: Long
  ) {
        // Rows are matched on userId, sequenceId and creationDate together; if no row matches
        // nothing changes, yet the queries are still notified.
        driver.execute(-507515380, """
    |UPDATE embBlobLocal
    |SET isEmbProcessed = ?
    |WHERE userId = ? AND sequenceId = ? AND creationDate = ?
    """.trimMargin(), 4) {
      bindLong(1, isEmbProcessed)
      bindLong(2, userId)
      bindLong(3, sequenceId)
      bindLong(4, creationDate)
    }
    // Only isEmbProcessed changes, but the listed queries return that column, so they all re-run.
    notifyQueries(-507515380) { database.jalvaNorQueries.allByUserQueries + database.jalvaNorQueries.allPagedQueries + database.jalvaNorQueries.countQueries + database.jalvaNorQueries.countRowsQueries }
  }

  override fun clearEmbBlob(
    userId: Long,
    sequenceId: Long,
    creationDate: Long
  ) {
        // The row stays with a NULL blob. It drops out of the list, paged and blob-count queries
        // but is still counted by countRowsForUser until deleteClearedJalvaNor removes it.
        driver.execute(1064350548, """
    |UPDATE embBlobLocal
    |SET blob = NULL
    |WHERE userId = ? AND sequenceId = ? AND creationDate = ?
    """.trimMargin(), 3) {
      bindLong(1, userId)
      bindLong(2, sequenceId)
      bindLong(3, creationDate)
    }
    notifyQueries(1064350548) { database.jalvaNorQueries.allByUserQueries + database.jalvaNorQueries.allPagedQueries + database.jalvaNorQueries.countQueries + database.jalvaNorQueries.countRowsQueries }
  }

  override fun clearAllEmbBlobByUser(userId: Long) {
        // Clears every blob of one user in one statement; the rows stay and still count in
        // countRowsForUser.
        driver.execute(-1664247877, """
    |UPDATE embBlobLocal
    |SET blob = NULL
    |WHERE userId = ?
    """.trimMargin(), 1) {
      bindLong(1, userId)
    }
    notifyQueries(-1664247877) { database.jalvaNorQueries.allByUserQueries + database.jalvaNorQueries.allPagedQueries + database.jalvaNorQueries.countQueries + database.jalvaNorQueries.countRowsQueries }
  }

  override fun deleteClearedJalvaNor() {
        // Has no userId filter: it deletes cleared rows of every user, including rows cleared
        // before this call.
        driver.execute(-261249325, """
    |DELETE FROM embBlobLocal
    |WHERE blob IS NULL
    """.trimMargin(), 0)
    notifyQueries(-261249325) { database.jalvaNorQueries.allByUserQueries + database.jalvaNorQueries.allPagedQueries + database.jalvaNorQueries.countQueries + database.jalvaNorQueries.countRowsQueries }
  }

  /**
   * No queries are notified because VACUUM only rebuilds the database file and changes no rows;
   * SQLite refuses VACUUM inside an open transaction.
   */
  override fun vacuum() {
        driver.execute(-1605479905, """VACUUM""", 0)
  }

  private inner class AllJalvaNorByUserQuery<out T : Any>(
    public val userId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(allByUserQueries, mapper) {
    /**
     * Rows without a blob are skipped, so cleared rows never reach the mapper and blob is never
     * null here.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1275779059, """
    |SELECT *
    |FROM embBlobLocal
    |WHERE blob IS NOT NULL AND userId = ?
    |ORDER BY creationDate
    """.trimMargin(), 1) {
      bindLong(1, userId)
    }

    override fun toString(): String = "JalvaNor.sq:getAllJalvaNorByUser"
  }

  private inner class AllJalvaNorByUserPagedQuery<out T : Any>(
    public val userId: Long,
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(allPagedQueries, mapper) {
    /**
     * With limit 20 and offset 40 this returns the 41st to 60th blob-holding rows of the user,
     * counted in creationDate order.
     */
    override fun execute(): SqlCursor = driver.executeQuery(794961794, """
    |SELECT *
    |FROM embBlobLocal
    |WHERE blob IS NOT NULL
    |AND userId = ?
    |ORDER BY creationDate
    |LIMIT ? OFFSET ?
    """.trimMargin(), 3) {
      bindLong(1, userId)
      bindLong(2, limit)
      bindLong(3, offset)
    }

    override fun toString(): String = "JalvaNor.sq:getAllJalvaNorByUserPaged"
  }

  /**
   * Only rows that still hold a blob are counted, matching what getAllJalvaNorByUser returns.
   */
  private inner class JalvaNorCountQuery<out T : Any>(
    public val userId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(countQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1950787689, """
    |SELECT COUNT(*)
    |FROM embBlobLocal
    |WHERE blob IS NOT NULL AND userId = ?
    """.trimMargin(), 1) {
      bindLong(1, userId)
    }

    override fun toString(): String = "JalvaNor.sq:getJalvaNorCountByUser"
  }

  /**
   * Registers in countRowsQueries, so it re-runs after any of the write methods, including
   * deleteClearedJalvaNor.
   */
  private inner class CountRowsForUserQuery<out T : Any>(
    public val userId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(countRowsQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-390326922, """
    |SELECT COUNT(1)
    |FROM embBlobLocal
    |WHERE userId = ?
    """.trimMargin(), 1) {
      bindLong(1, userId)
    }

    override fun toString(): String = "JalvaNor.sq:countRowsForUser"
  }
}
