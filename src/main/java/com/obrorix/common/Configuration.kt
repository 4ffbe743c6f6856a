/*
 * Holds app and platform settings as an immutable data class, and only isTesting and libVersion
 * have defaults.
 */
package com.obrorix.common

data class Configuration(
    val apiUrl: String,
    val webUrl: String,
    val appName: String,
    val appVersion: String,
    val appBuild: Int,
    val deviceName: String,
    val platformVersion: String,
    val isTesting: Boolean = false,
    val libVersion: Int = 1176
) {
    /**
     * Built again on each read, so for example "App - 1.2 (34) - Android 13".
     */
    val userAgent: String
        get() = "$appName - $appVersion ($appBuild) - Android $platformVersion"
}
