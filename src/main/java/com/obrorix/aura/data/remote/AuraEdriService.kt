/*
 * Suspending fetch of one user's EDRI data for a day range and time zone.
 */
package com.obrorix.aura.data.remote

import app.aura.model2.GetAuraEdri

public interface AuraEdriService {

    public suspend fun getAuraEdriByUser(
        userId: Long,
        startDay: String,
        endDay: String,
        tz: Int
    ): GetAuraEdri
}
