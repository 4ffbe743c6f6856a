/*
 * Persists DevicePairing records as JSON in a settings store, with two kinds of slot per user. The
 * latest pairing sits under the plain user id and is overwritten on each save. A first pairing per
 * device sits under a key that joins the user id and the serial number.
 */
package com.obrorix.usage.data.local

import com.obrorix.usage.data.model.DevicePairing

import kotlinx.serialization.json.Json

class DevicePairingRepository {
    /**
     * Stays null if the settings factory was not created first, and every read and write here then
     * becomes a no-op returning null.
     */
    private val settings = SettingsFactory.factory?.create("DevicePairingRepository")
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun getLatestForUserId(userId: Long): DevicePairing? {
        val jsonString = settings?.getStringOrNull(userId.toString())
        return if (jsonString != null) {
            json.decodeFromString(DevicePairing.serializer(), jsonString)
        } else null
    }

    fun getFirstForUserId(userId: Long, deviceSerialNumber: String): DevicePairing? {
        // For user 42 and serial AB1, the key is 42_AB1, separate from the plain 42 key used for
        // the latest pairing.
        val jsonString = settings?.getStringOrNull("${userId}_$deviceSerialNumber")
        return if (jsonString != null) {
            json.decodeFromString(DevicePairing.serializer(), jsonString)
        } else null
    }

    fun saveDevicePairing(userId: Long, devicePairing: DevicePairing) {
        val jsonString = json.encodeToString(DevicePairing.serializer(), devicePairing)
        settings?.let {
            it.putString(userId.toString(), jsonString)
        }
    }

    /**
     * Writes unconditionally, replacing any pairing already stored for the same user and serial.
     */
    fun saveFirstDevicePairing(userId: Long, deviceSerialNumber: String, devicePairing: DevicePairing) {
        val jsonString = json.encodeToString(DevicePairing.serializer(), devicePairing)
        settings?.let {
            it.putString("${userId}_$deviceSerialNumber", jsonString)
        }
    }
}
