/*
 * Groups the velmemex, last-upload and util queries behind one Transacter, so calls across groups
 * can share one transaction. The invoke operator lets callers build it as
 * RaldenixDatabase(driver), and schema is re-read on each access.
 */
package com.obrorix.raldenix

import com.obrorix.raldenix.biomarkersclient.newInstance
import com.obrorix.raldenix.biomarkersclient.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

public interface RaldenixDatabase : Transacter {
  public val velmemexQueries: VelmemexQueries

  public val lastUploadQueries: LastUploadQueries

  public val utilQueries: UtilQueries

  public companion object {
    public operator fun invoke(driver: SqlDriver): RaldenixDatabase =
        RaldenixDatabase::class.newInstance(driver)

    public val schema: SqlDriver.Schema
      get() = RaldenixDatabase::class.schema
  }
}
