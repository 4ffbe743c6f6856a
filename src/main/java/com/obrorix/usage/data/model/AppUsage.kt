/*
 * Holds one serializable app usage record, with custom equals and hashCode so records from the
 * same build act as equal keys in hash-based sets or maps.
 */
package com.obrorix.usage.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppUsage(
    val id: String? = null,
    val timestamp: Long,
    val platform: String,
    val sdkVersion: String,
    val algorithmLibraryVersion: String,
    val appVersion: String,
    val appBundle: String,
    val metadata: Map<String, String>
) {
    // Equality compares only platform, SDK, library and app versions and the bundle;
    // id, timestamp and metadata are ignored
    override fun equals(other: Any?): Boolean {
        return if (other is AppUsage) {
            this.platform == other.platform &&
            this.sdkVersion == other.sdkVersion &&
            this.algorithmLibraryVersion == other.algorithmLibraryVersion &&
            this.appVersion == other.appVersion &&
            this.appBundle == other.appBundle
        } else {
            // Any.equals is reference equality, so a non-AppUsage argument always yields false
            // here.
            super.equals(other)
        }
    }

    /**
     * Hashes exactly the fields equals compares, so equal records always share a hash code.
     */
    override fun hashCode(): Int =
        listOf(platform, sdkVersion, algorithmLibraryVersion, appVersion, appBundle).hashCode()
}
