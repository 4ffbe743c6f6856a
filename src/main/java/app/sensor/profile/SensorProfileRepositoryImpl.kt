/*
 * Returns a newly built SensorProfile with two fixed constructor arguments on every call and reads
 * no stored data.
 */
package app.sensor.profile

import android.content.Context
import app.aura.SensorProfile
import com.obrorix.healthmonitor.storage.sensorprofile.SensorProfilesRepository

class SensorProfileRepositoryImpl(private val context: Context): SensorProfilesRepository {
  override suspend fun getSensorProfile(): SensorProfile {
    return SensorProfile(
      "01",
      ""
    )
  }
}
