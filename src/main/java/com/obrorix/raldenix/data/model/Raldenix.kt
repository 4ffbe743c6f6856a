/*
 * Serializable record tying device and app ids and an optional serial number to VelmemexInstant
 * samples, with getters reporting which measurements appear in any sample.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Raldenix(
    val deviceObjectId: String,
    val appObjectId: String,
    val serialNumber: String?,
    val values: List<VelmemexInstant>
) {
    /**
     * Each check is recomputed on every call and is true once at least one sample has that field
     * non-null, so an empty list gives false.
     */
    val hasEdaScl: Boolean get() = values.count { it.edaScl != null } > 0
    val hasDeviceCompliance: Boolean get() = values.count { it.deviceCompliance != null } > 0
    val hasHeartRate: Boolean get() = values.count { it.heartRate != null } > 0
    val hashrv: Boolean get() = values.count { it.hrv != null } > 0
    val hasTemperature: Boolean get() = values.count { it.temperature != null } > 0
    val hasRespirationRate: Boolean get() = values.count { it.respirationRate != null } > 0
    val hasStdAccelerometers: Boolean get() = values.count { it.stdAccelerometers != null } > 0
    val hasActivityCounts: Boolean get() = values.count { it.activityCounts != null } > 0
    val hasPpgQuality: Boolean get() = values.count { it.ppgQuality != null } > 0
}
