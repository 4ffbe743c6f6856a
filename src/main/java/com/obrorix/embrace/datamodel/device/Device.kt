/*
 * Mutable serializable record of one device's identifiers, plus nested case, hardware-revision and
 * characterization objects.
 */
package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding can omit any field and get id 0 and nulls.
 */
@Serializable
data class Device(
    var id: Long = 0,
    var serialNumber: String? = null,
    var mcuId: String? = null,
    var currentFirmwareId: Long? = null,
    var bluetoothAddress: String? = null,
    var deviceCase: DeviceCase? = null,
    var hardwareRevision: HardwareRevision? = null,
    var edaCharacterization: EdaCharacterization? = null,
)
