package com.obrorix.embrace.datamodel.device

import app.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Every field has a default, so absent keys decode to 0 or null; Date needs DateSerializer.
 */
@Serializable
data class DevicePairing(
    var userId: Long = 0L,
    var deviceId: Long = 0L,
    @Serializable(with = DateSerializer::class)
    var pairingStart: Date? = null
)
