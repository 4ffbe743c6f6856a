/*
 * Declares SQLDelight access to per-user EmbBlob rows, each keyed by user id, sequence id and
 * creation date, with a nullable blob and a numeric emb_processed value. Reads return Query
 * objects that run only when executed, either for a whole user or paged by limit and offset.
 * Writes store, clear or set emb_processed on one row through that three-part key. Because it
 * extends Transacter, several calls can share one transaction.
 */
package com.obrorix.sessionstorage

import app.session.model.EmbBlobLocal
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface JalvaNorQueries : Transacter {
  fun clearAllEmbBlobByUser(userId: Long)

  fun getJalvaNorCountByUser(userId: Long): Query<Long>

  fun getAllJalvaNorByUserPaged(
    userId: Long,
    limit: Long,
    offset: Long
  ): Query<EmbBlobLocal>

  fun <T : Any> getAllJalvaNorByUserPaged(
    userId: Long,
    limit: Long,
    offset: Long,
    mapper: (
      user_id: Long,
      sequence_id: Long,
      creation_date: Long,
      blob: ByteArray?,
      emb_processed: Long
    ) -> T
  ): Query<T>

  fun deleteClearedJalvaNor()

  fun clearEmbBlob(
    userId: Long,
    sequenceId: Long,
    creationDate: Long
  )

  fun countRowsForUser(userId: Long): Query<Long>

  fun storeEmbBlob(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    blob: ByteArray
  )

  fun setEmbProcessed(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    embProcessed: Long
  )

  fun getAllJalvaNorByUser(userId: Long): Query<EmbBlobLocal>

  fun <T : Any> getAllJalvaNorByUser(userId: Long, mapper: (
    user_id: Long,
    sequence_id: Long,
    creation_date: Long,
    blob: ByteArray?,
    emb_processed: Long
  ) -> T): Query<T>

  fun vacuum()
}
