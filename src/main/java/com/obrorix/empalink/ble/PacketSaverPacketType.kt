/*
 * Byte codes for BTLE packet types; the last two exceed 127, so toByte stores 0xF0 as -16 and 0xEF
 * as -17.
 */
package com.obrorix.empalink.ble

internal object PacketSaverPacketType {

    const val BTLE_PPG: Byte = 0x14
    const val BTLE_EDA: Byte = 0x18
    const val BTLE_ACC: Byte = 0x1C
    const val BTLE_ST: Byte =
        0x20
    const val BTLE_CONTROL: Byte = 0x29
    const val BTLE_BATT: Byte =
        0x2D
    const val BTLE_COMMAND: Byte = 0x25
    const val BTLE_TAG: Byte =
        0xF0.toByte()
    const val BTLE_ERR: Byte =
        0xEF.toByte()
}
