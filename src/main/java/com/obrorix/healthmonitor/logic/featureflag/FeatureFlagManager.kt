/*
 * Feature-flag queries by name: presence, enabled or disabled state, a match against an expected
 * value, or a string value with a fallback.
 */
package com.obrorix.healthmonitor.logic.featureflag

interface FeatureFlagManager {

    fun hasFeature(name: String, value: String): Boolean

    fun hasFeatureEnabled(name: String): Boolean

    fun hasFeatureDisabled(name: String): Boolean

    fun getFeature(name: String, default: String): String

}
