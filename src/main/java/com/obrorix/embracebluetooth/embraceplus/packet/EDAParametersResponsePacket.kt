package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.EmbraceProtocolError
import com.obrorix.embracebluetooth.core.Packet
import com.obrorix.embracebluetooth.core.PacketBuilder
import com.obrorix.embracebluetooth.core.RoutablePacket
import com.obrorix.embracebluetooth.embraceplus.EDAParameters

/**
 * Reply sent by the firmware carrying the EDA parameters.
 *
 * If there is an error in getting the parameters, the firmware
 * replies with an error code.
 *
 * @param bytes bytes that composes this packet, first must be packetId then
 * the sequence number for this request, otherwise will be invalid.
 * From the third byte on there will be the EDA parameters or
 * an error code if present.
 */
internal data class EDAParametersResponsePacket private constructor(
    override val bytes: ByteArray,
) : Packet,
    RoutablePacket {
    companion object : PacketBuilder<EDAParametersResponsePacket> {
        var packetId: UByte = 0x8Eu
        override val builder: (ByteArray) -> EDAParametersResponsePacket = { EDAParametersResponsePacket(it) }
    }

    /**
     * These getters index on each read, so packets shorter than 2 bytes throw here, not at
     * construction.
     */
    override val packetId: UByte
        get() = bytes[0].toUByte()

    val sequence: UByte
        get() = bytes[1].toUByte()

    /**
     * The response packet may contain either the error code or the data.
     * Error code is available if response length is 3 bytes.
     * Data are available if response length is > 3 bytes.
     */

    val error: EmbraceProtocolError?
    val edaParameters: EDAParameters?

    init {
        // Length decides the meaning: exactly 3 bytes is an error code, more is parameter data,
        // and fewer leaves both null.
        if (bytes.size == 3) {
            error = EmbraceProtocolError(bytes[2])
            edaParameters = null
        } else if (bytes.size > 3) {
            error = null
            // Strips packetId and sequence. Only a 25-byte packet (2 + 23) decodes, otherwise
            // edaParameters is null with error also null.
            val parametersBytes = bytes.sliceArray(2 until bytes.size)
            edaParameters = EDAParametersDecoder.fromBytes(parametersBytes)
        } else {
            error = null
            edaParameters = null
        }
    }
}
