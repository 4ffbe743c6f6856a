/*
 * Serializable record of one device pairing whose equality and hash ignore id, start time and
 * metadata, so repeated pairings of a device on unchanged firmware collapse into one set or map
 * entry.
 */
package com.obrorix.usage.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DevicePairing(
    val id: String? = null,
    val timestampStart: Long,
    val deviceVendor: String,
    val deviceModel: String,
    val deviceSerialNumber: String,
    val firmwareVersion: String,
    val metadata: Map<String, String>
) {
    // Two pairings are equal when they refer to the same device and firmware
    override fun equals(other: Any?): Boolean {
        // Two pairings that differ only in id, timestampStart or metadata are equal.
        return if (other is DevicePairing) {
            deviceVendor == other.deviceVendor &&
                    deviceModel == other.deviceModel &&
                    deviceSerialNumber == other.deviceSerialNumber &&
                    firmwareVersion == other.firmwareVersion
        } else {
            // Any.equals compares identity, so this is false for every non-DevicePairing.
            super.equals(other)
        }
    }

    // Must use the same fields as equals
    override fun hashCode(): Int {
        var result = deviceVendor.hashCode()
        // The 31-multiplier fold keeps equal pairings hashing alike.
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + deviceSerialNumber.hashCode()
        result = 31 * result + firmwareVersion.hashCode()
        return result
    }
}
