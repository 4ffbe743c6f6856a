/*
 * Bundles the aura EDRI and util query groups behind one Transacter. The companion lets callers
 * write AuraEdriDatabase(driver) and fetch the schema, which is built again on each read.
 */
package com.obrorix.aura

import app.aura.db.newInstance
import app.aura.db.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

public interface AuraEdriDatabase : Transacter {
  public val auraEdriQueries: AuraEdriQueries

  public val utilQueries: UtilQueries

  public companion object {
    public operator fun invoke(driver: SqlDriver): AuraEdriDatabase =
        AuraEdriDatabase::class.newInstance(driver)

    public val schema: SqlDriver.Schema
      get() = AuraEdriDatabase::class.schema()
  }
}
