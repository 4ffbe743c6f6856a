/*
 * Declares a suspending lookup that returns a SensorProfile, so callers need a coroutine.
 */
package com.obrorix.healthmonitor.storage.sensorprofile

import app.aura.SensorProfile

interface SensorProfilesRepository {
    suspend fun getSensorProfile(): SensorProfile
}
