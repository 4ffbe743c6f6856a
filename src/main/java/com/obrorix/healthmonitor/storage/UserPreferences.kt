package com.obrorix.healthmonitor.storage

/**
 * Mutable notification toggles, one Boolean per alert kind, read and written as plain properties.
 */
interface UserPreferences {

    var disconnectionNotificationEnabled: Boolean
    var internetNotificationEnabled: Boolean
    var offWristNotificationEnabled: Boolean
    var batteryNotificationEnabled: Boolean
    var updateNotificationEnabled: Boolean

}
