package com.obrorix.usage.usecase

import com.obrorix.usage.data.local.DevicePairingRepository
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.remote.UsageService

/**
 * Keeps the latest [DevicePairing] of a user and posts it once to the usage service, as
 * [SaveAppUsagePeriod] does for app usage.
 */
class SaveDevicePairing(
    private val devicePairingRepository: DevicePairingRepository,
    private val usageService: UsageService,
) {
    fun store(userId: Long, devicePairing: DevicePairing) {
        val previousPairing = devicePairingRepository.getLatestForUserId(userId)

        if (previousPairing == null || devicePairing != previousPairing) {
            devicePairingRepository.saveDevicePairing(userId, devicePairing)
        }
    }

    @Throws(Exception::class)
    suspend fun storeAndSync(userId: Long, devicePairing: DevicePairing): String? {
        store(userId, devicePairing)
        return synchronize(userId)
    }

    /**
     * Returns the id of the latest stored pairing, posting it first when it has none yet; null
     * when nothing is stored.
     */
    @Throws(Exception::class)
    suspend fun synchronize(userId: Long): String? {
        val pairingToSync = devicePairingRepository.getLatestForUserId(userId)

        return pairingToSync?.let { pairing ->
            if (pairing.id != null) {
                pairing.id
            } else {
                val syncedPairing = usageService.postDevicePairing(userId, pairing)
                devicePairingRepository.saveDevicePairing(userId, syncedPairing)
                syncedPairing.id
            }
        }
    }
}
