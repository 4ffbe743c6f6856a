/*
 * Finds a user's earliest device pairing by checking the local repository first and falling back
 * to the remote service. A remote hit is then saved locally. Only getFirstPairing does this
 * caching; calling getFirstPairingFromApi directly neither reads nor writes the store.
 */
package com.obrorix.usage.usecase

import com.obrorix.usage.data.local.DevicePairingRepository
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.remote.UsageService
import kotlinx.datetime.Clock

/**
 * Leverages [DevicePairingRepository] to retrieve first device pairing for user.
 */
class RetrieveDevicePairing(
    private val devicePairingRepository: DevicePairingRepository,
    private val usageService: UsageService,
) {
    /**
     * Sentinel serial meaning any device: it selects the unfiltered branch in
     * getFirstPairingFromApi and is the default key for the local store.
     */
    private val genericSerialNumber = "generic"


    @Throws(Exception::class)
    suspend fun getFirstPairing(
        userId: Long, cursor: Long,
        deviceSerialNumber: String = genericSerialNumber
    ): DevicePairing? {

        val localPairing = getFirstPairingFromStore(userId, deviceSerialNumber)
        if (localPairing != null) {
            return localPairing
        }

        // Only a non-null remote result is saved, so a miss leaves the store empty and the next
        // call goes to the service again.
        val apiPairing = getFirstPairingFromApi(userId, cursor, deviceSerialNumber)
        apiPairing?.let {
            storeFirstPairingForUserId(userId, deviceSerialNumber, it)
        }
        return apiPairing
    }

    private fun getFirstPairingFromStore(
        userId: Long,
        deviceSerialNumber: String,
    ): DevicePairing? = devicePairingRepository.getFirstForUserId(userId, deviceSerialNumber)

    private fun storeFirstPairingForUserId(
        userId: Long,
        deviceSerialNumber: String,
        pairing: DevicePairing,
    ) = devicePairingRepository.saveFirstDevicePairing(userId, deviceSerialNumber, pairing)

    suspend fun getFirstPairingFromApi(
        userId: Long,
        cursor: Long,
        deviceSerialNumber: String
    ): DevicePairing? {
        val currentTimestamp = Clock.System.now().toEpochMilliseconds()

        val devicePairingList = usageService.getDevicePairingList(
            userId = userId,
            cursor = cursor,
            timestamp = currentTimestamp,
        )
        // Earliest timestampStart wins, so starts of 500 and 200 give the 200 pairing. An empty or
        // fully filtered list gives null.
        return when (deviceSerialNumber) {
            genericSerialNumber -> devicePairingList.minByOrNull { it.timestampStart }
            else -> devicePairingList
                .filter { it.deviceSerialNumber == deviceSerialNumber }
                .minByOrNull { it.timestampStart }
        }
    }
}
