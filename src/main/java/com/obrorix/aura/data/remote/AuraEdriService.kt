package com.obrorix.aura.data.remote

import app.aura.edri.data.repository.AuraEdriData

public interface AuraEdriService {

    /**
     * Suspending call: invoke only from a coroutine or another suspend function.
     */
    public suspend fun getAuraEdriByUser(
        userId: Long,
        day: String,
        tz: String,
        riskLevel: Int
    ): AuraEdriData
}
