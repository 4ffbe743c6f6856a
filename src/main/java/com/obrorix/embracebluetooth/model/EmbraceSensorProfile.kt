package com.obrorix.embracebluetooth.model

/**
 * Represents the sensor profile running on the device.
 */
@JvmInline
value class EmbraceSensorProfile(val bytes: ByteArray)
