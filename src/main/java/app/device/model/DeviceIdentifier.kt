package app.device.model

/**
 * Structure that represents the Id of a Device
 */

data class DeviceIdentifier(
    val serialNumber: String,
    val deviceAddress: String,
    val device: Device?
)
