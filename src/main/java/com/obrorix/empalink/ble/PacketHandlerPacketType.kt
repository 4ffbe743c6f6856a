/*
 * Integer codes, zero to six, for the kinds of data a packet handler distinguishes.
 */
package com.obrorix.empalink.ble

object PacketHandlerPacketType {

    const val BVP = 0x0 // 0x0
    const val GSR = 0x1 // 1
    const val ACC = 0x2 // 2
    const val TEMP = 0x3 // 3
    const val BATT = 0x4 // 4
    const val TAG = 0x5 // 5
    const val ERR = 0x6 // 6
}
