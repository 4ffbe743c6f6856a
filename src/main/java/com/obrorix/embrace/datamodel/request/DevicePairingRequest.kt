/*
 * Serializable request that carries one device serial number as a string.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class DevicePairingRequest(
    val serialNumber: String
)
