/*
 * Declares SQLDelight access to BVP value rows: insert one row of user, sequence, date, label,
 * start timestamp and blob, delete or select by string ids, list and count. Query results run only
 * when the caller executes them.
 */
package com.obrorix.sessionstorage

import app.session.model.BvpValuesLocal
import app.session.model.GetAllBvpValues
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface BvpValuesQueries : Transacter {
  fun insertBvpValues(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    label: String,
    startTimestamp: Long,
    blob: ByteArray
  )

  fun deleteBvpValues(ids: Collection<String>)

  fun <T : Any> getAll(mapper: (
    user_id: Long,
    sequence_id: Long,
    creation_date: Long,
    label: String,
    start_timestamp: Long,
    blob: ByteArray
  ) -> T): Query<T>

  fun getAll(): Query<BvpValuesLocal>

  fun countAll(): Query<Long>

  /**
   * Rows selected by id carry only sequence, date, start timestamp and blob, without user or
   * label.
   */
  fun <T : Any> getAllBvpValues(ids: Collection<String>, mapper: (
    sequence_id: Long,
    creation_date: Long,
    start_timestamp: Long,
    blob: ByteArray
  ) -> T): Query<T>

  fun getAllBvpValues(ids: Collection<String>): Query<GetAllBvpValues>
}
