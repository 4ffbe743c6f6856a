/*
 * Decodes an SpO2 calibration status reply into two calibration channels, each built from a status
 * byte and the byte after it read as an unsigned number.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationChannel
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationResult
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationStatus

data class SpO2CalibrationStatusPacket(override val bytes: ByteArray) : Packet, RoutablePacket {
    /**
     * Built eagerly during construction, so the array needs at least 6 bytes or indexing throws;
     * indices 2 and 4 hold statuses, 3 and 5 their values, e.g. byte 0xC8 gives 200 rather than
     * -56.
     */
    val spo2calibrationResult =
        SpO2CalibrationResult(
            SpO2CalibrationChannel(
                SpO2CalibrationStatus.from(bytes[2]),
                bytes[3].toUByte().toInt()
            ),
            SpO2CalibrationChannel(
                SpO2CalibrationStatus.from(bytes[4]),
                bytes[5].toUByte().toInt()
            )
        )

    companion object : PacketBuilder<SpO2CalibrationStatusPacket> {
        const val packetId: Byte = 0x0d
        override val builder: (ByteArray) -> SpO2CalibrationStatusPacket =
            { SpO2CalibrationStatusPacket(it) }
    }

    override val packetId: UByte get() = bytes[0].toUByte()
}
