/*
 * Answers feature queries from flags stored as "name:variant" strings, reading storage again on
 * every call.
 */
package app.featureflag

import com.obrorix.embrace.datamodel.feature.Features
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.storage.AppStorage

class FeatureFlagManagerImpl(private val appStorage: AppStorage) : FeatureFlagManager {

    override fun getFeature(featureName: String, defaultVariantName: String): String {
        val features = Features(appStorage.featureFlags.toList())

        // Returns the first stored flag containing featureName anywhere, so its variant comes with
        // it; with no match it builds one from the default, e.g. featureName "dark" and default
        // "off" give "dark:off".
        return features.features.firstOrNull {
            it.contains(featureName)
        } ?: "$featureName:$defaultVariantName"
    }

    override fun hasFeature(featureName: String, featureVariantName: String): Boolean {
        val features = Features(appStorage.featureFlags.toList())

        // Exact match only, so hasFeatureEnabled("x") is true just for a stored "x:enabled".
        return features.features.contains("$featureName:$featureVariantName")
    }

    override fun hasFeatureDisabled(featureName: String): Boolean {
        return hasFeature(featureName, "disabled")
    }

    override fun hasFeatureEnabled(featureName: String): Boolean {
        return hasFeature(featureName, "enabled")
    }
}
