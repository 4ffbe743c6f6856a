package com.obrorix.aura

import app.aura.model.AuraEdriRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface AuraEdriQueries : Transacter {
  public fun getAuraEdriByUser(
    userId: Long,
    day: String,
    tz: String,
    riskLevel: Int,
  ): Query<AuraEdriRecord>

  /**
   * Mapper arguments follow column order; value and extra may be null, so the mapper must accept
   * null for both.
   */
  public fun <T : Any> getAuraEdriByUser(
    userId: Long,
    day: String,
    tz: String,
    riskLevel: Int,
    mapper: (
      user_id: Long,
      day: String,
      risk_level: Int,
      run_at: Long,
      value: Int?,
      extra: Int?,
    ) -> T,
  ): Query<T>

  public fun insertAuraEdriByUser(
    userId: Long,
    day: String,
    riskLevel: Int,
    runAt: Long,
    value: Int?,
    extra: Int?,
  )

  /**
   * Takes only userId, so it removes that user's rows for every day and risk level.
   */
  public fun deleteAuraEdriByUser(userId: Long)
}
