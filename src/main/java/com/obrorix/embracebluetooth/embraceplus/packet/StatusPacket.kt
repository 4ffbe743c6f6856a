/*
 * Parses a device status reply whose field layout is chosen by total length, decoding every field
 * once in init into read-only properties. Three lengths are recognised; any other length produces
 * zeroed or neutral defaults instead of failing.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.EmbraceDataMode
import com.obrorix.embracebluetooth.core.EmbraceDeviceFlags
import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.core.leUInt16
import com.obrorix.embracebluetooth.core.leUInt32
import com.obrorix.embracebluetooth.model.ChargingState

data class StatusPacket private constructor(override val bytes: ByteArray) : Packet, RoutablePacket {
    val battery: UByte
    val chargingState: ChargingState
    val memoryFree: UByte
    val fileCount: UShort
    val unixTime: UInt
    val dataMode: EmbraceDataMode
    val deviceFlags: EmbraceDeviceFlags

    companion object : PacketBuilder<StatusPacket> {
        const val packetId: Byte = 0x01
        override val builder: (ByteArray) -> StatusPacket = { StatusPacket(it) }
        const val responseId = 0x80.toByte()
    }

    /**
     * Reports byte 0 of the actual data, which can differ from the companion constant.
     */
    override val packetId: UByte get() = bytes[0].toUByte()

    init {
        // The field layout depends on the packet length
        when(bytes.size){
            // Shortest layout: battery and memory come first, file count at offset 4 and time at
            // offset 6; charging state and data mode aren't carried, so neutral values are used.
            10 -> {
                battery = bytes[2].toUByte()
                chargingState = ChargingState.Undetermined
                memoryFree= bytes[3].toUByte()
                fileCount = bytes.leUInt16(4)
                unixTime = bytes.leUInt32(6)
                dataMode = EmbraceDataMode.None
                deviceFlags = EmbraceDeviceFlags.EMPTY

            }
            // Time moves to offset 2, followed by battery, charging state, memory and mode at
            // offsets 6 to 9 and file count at 10; when the mode lookup returns null, None is
            // used.
            12 -> {
                unixTime = bytes.leUInt32(2)
                battery = bytes[6].toUByte()
                chargingState = ChargingState(bytes[7].toUByte())
                memoryFree = bytes[8].toUByte()
                dataMode = EmbraceDataMode(bytes[9]) ?: EmbraceDataMode.None
                fileCount = bytes.leUInt16(10)
                deviceFlags = EmbraceDeviceFlags.EMPTY
            }
            // Same layout as the 12-byte case, plus device flags decoded from byte 12.
            13 -> {
                unixTime = bytes.leUInt32(2)
                battery = bytes[6].toUByte()
                chargingState = ChargingState(bytes[7].toUByte())
                memoryFree = bytes[8].toUByte()
                dataMode = EmbraceDataMode(bytes[9]) ?: EmbraceDataMode.None
                fileCount = bytes.leUInt16(10)
                deviceFlags = EmbraceDeviceFlags.from(bytes[12].toUByte())
            }
            else -> {
                // Any other length, including an empty array, yields battery 0, time 0 and empty
                // flags rather than throwing.
                battery = 0u
                chargingState = ChargingState.Undetermined
                memoryFree = 0u
                fileCount = 0u
                unixTime = 0u
                dataMode = EmbraceDataMode.None
                deviceFlags = EmbraceDeviceFlags.EMPTY
            }
        }
    }
}
