package com.obrorix.aura

import app.aura.model.AuraEdriRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AuraEdriQueries : Transacter {
  public fun getAuraEdriByUser(
    userId: Long,
    startDay: String,
    endDay: String,
    tz: Int,
  ): Query<AuraEdriRecord>

  /**
   * Mapper arguments follow column order; value and riskLevel may be null, so the mapper must
   * accept null for both.
   */
  public fun <T : Any> getAuraEdriByUser(
    userId: Long,
    startDay: String,
    endDay: String,
    tz: Int,
    mapper: (
      userId: Long,
      day: String,
      tz: Int,
      runAt: Long,
      value: Int?,
      riskLevel: Int?,
    ) -> T,
  ): Query<T>

  public fun insertAuraEdriByUser(
    userId: Long,
    day: String,
    tz: Int,
    runAt: Long,
    value: Int?,
    riskLevel: Int?,
  )

  /**
   * Takes only userId, so it removes that user's rows for every day and time zone.
   */
  public fun deleteAuraEdriByUser(userId: Long)
}
