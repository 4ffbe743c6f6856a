/*
 * Decodes a timestamp-procedure reply into either a step or an error, picked by packet length, and
 * isValid tells callers whether either one was found.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.core.leUInt64
import com.obrorix.embracebluetooth.embraceplus.TimestampProcedureError
import com.obrorix.embracebluetooth.embraceplus.TimestampProcedureStep

private const val kTimestampProcedureOffset = 2
private const val kTimestampProcedureStepOffset = 3
private const val kTimestampProcedureTimestamp1Offset = 4
private const val kTimestampProcedureTimestamp2Offset = 12
private const val kTimestampProcedurePacketSize = 18

internal data class TimestampProcedureStepPacket private constructor(
    override val bytes: ByteArray
) : Packet, RoutablePacket {

    val step: TimestampProcedureStep?
    val error: TimestampProcedureError?

    companion object {
        const val packetId = 0x8D.toByte()
        val builder: (ByteArray) -> TimestampProcedureStepPacket = { TimestampProcedureStepPacket(it) }
    }

    override val packetId: UByte get() = bytes[0].toUByte()

    /**
     * False for every length other than 20 or 3, and for a 3-byte packet whose error lookup
     * returns null.
     */
    val isValid: Boolean
        get() = step != null || error != null

    init {
        when (bytes.size) {
            // A 20-byte reply carries two single bytes at offsets 2 and 3 and two timestamps read
            // by leUInt64 at offsets 4 and 12.
            20 -> {
                step = TimestampProcedureStep(
                    bytes[kTimestampProcedureOffset].toUByte(),
                    bytes[kTimestampProcedureStepOffset].toUByte(),
                    bytes.leUInt64(kTimestampProcedureTimestamp1Offset),
                    bytes.leUInt64(kTimestampProcedureTimestamp2Offset)
                )
                error = null
            }
            // A 3-byte reply holds only an error code at byte 2, so step stays null.
            3 -> {
                step = null
                error = TimestampProcedureError.invoke(bytes[2])
            }
            else -> {
                step = null
                error = null
            }
        }
    }
}
