/*
 * Declares SQLDelight access to PelneRel rows holding user, sequence, creation date, a label and a
 * timestamps byte array. Rows can be inserted, deleted or fetched by string ids, listed or
 * counted, and each Query runs only when the caller executes it.
 */
package com.obrorix.sessionstorage

import app.session.model.GetAllPelneRel
import app.session.model.PelneRelLocal
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface PelneRelQueries : Transacter {
  fun insertPelneRel(
    userId: Long,
    sequenceId: Long,
    creationDate: Long,
    label: String,
    timestamps: ByteArray
  )

  fun deletePelneRel(ids: Collection<String>)

  fun <T : Any> getAll(mapper: (
    user_id: Long,
    sequence_id: Long,
    creation_date: Long,
    label: String,
    timestamps: ByteArray
  ) -> T): Query<T>

  fun getAll(): Query<PelneRelLocal>

  fun countAll(): Query<Long>

  fun <T : Any> getAllPelneRel(ids: Collection<String>, mapper: (
    sequence_id: Long,
    creation_date: Long,
    timestamps: ByteArray
  ) -> T): Query<T>

  fun getAllPelneRel(ids: Collection<String>): Query<GetAllPelneRel>
}
