/*
 * Groups the three query interfaces behind one Transacter, so one transaction can cover PelneRel,
 * BVP and JalvaNor calls.
 */
package com.obrorix.sessionstorage

import app.jalvanor.newInstance
import app.jalvanor.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface SessionDatabase : Transacter {
  val pelneRelQueries: PelneRelQueries

  val bvpValuesQueries: BvpValuesQueries

  val jalvaNorQueries: JalvaNorQueries

  companion object {
    fun schema(): SqlDriver.Schema = SessionDatabase::class.schema()

    /**
     * Allows SessionDatabase(driver); creation and schema come from app.jalvanor KClass
     * extensions.
     */
    operator fun invoke(driver: SqlDriver): SessionDatabase =
      SessionDatabase::class.newInstance(driver)
  }
}
