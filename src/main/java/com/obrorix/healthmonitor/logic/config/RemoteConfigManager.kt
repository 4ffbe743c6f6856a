/*
 * Exposes current and latest build values and an EOL step in days; the suspending updateConfig
 * refreshes them.
 */
package com.obrorix.healthmonitor.logic.config

interface RemoteConfigManager {

    fun getCurrentBuild(): Int

    fun getLatestBuild(): String

    fun getEolStepDays(): Int

    suspend fun updateConfig()

}
