package app.upload

import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.storage.ArchiveStrategy
import com.obrorix.healthmonitor.storage.RawDataStorageStrategy

/**
 * Implementation of RawDataStorageStrategy that respects feature flags
 * to determine when to archive raw data.
 */
class FeatureFlagArchiveStrategy(private val featureFlags: FeatureFlagManager) : RawDataStorageStrategy {
    override fun getArchiveStrategy(): ArchiveStrategy {
        val flagValue = featureFlags.getFeature("raw_archive_upload", "on_error")
        // getFeature gives the whole "name:variant" entry. With ignoreCase false, only the exact
        // variant "always" gives ALWAYS. "Always", the default "on_error" and any other value give
        // ON_ERROR.
        return if(flagValue.substringAfter(':').equals("always", false))
            ArchiveStrategy.ALWAYS
        else
            ArchiveStrategy.ON_ERROR
    }
}
