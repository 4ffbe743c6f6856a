package com.obrorix.empalink

import java.util.UUID

/**
 * The older device's GATT layout as the device code addresses it: the sensor service with one
 * notifying characteristic per stream, the status service with battery and control (tag), and the
 * command service that takes the start command. The UUIDs share one project-chosen 128-bit base.
 */
object Constants {
    val SENSOR_SERVICE: UUID = UUID.fromString("e4a10100-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val BVP_CHARACTERISTIC: UUID = UUID.fromString("e4a10101-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val GSR_CHARACTERISTIC: UUID = UUID.fromString("e4a10102-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val ACC_CHARACTERISTIC: UUID = UUID.fromString("e4a10103-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val ST_CHARACTERISTIC: UUID = UUID.fromString("e4a10104-5e4c-4f1a-9c3d-0b5e4a1d2c00")

    val STATUS_SERVICE: UUID = UUID.fromString("e4a10200-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val BATTERY_CHARACTERISTIC: UUID = UUID.fromString("e4a10201-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val CONTROL_CHARACTERISTIC: UUID = UUID.fromString("e4a10202-5e4c-4f1a-9c3d-0b5e4a1d2c00")

    val CMD_SERVICE: UUID = UUID.fromString("e4a10300-5e4c-4f1a-9c3d-0b5e4a1d2c00")
    val CMD_CHARACTERISTIC: UUID = UUID.fromString("e4a10301-5e4c-4f1a-9c3d-0b5e4a1d2c00")
}
