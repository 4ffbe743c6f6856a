/*
 * Wraps raw bytes, with the first byte as packetId and the rest as payload; packetId throws on
 * empty bytes.
 */
package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.Packet

class EmbracePacket(override val bytes: ByteArray) : Packet {

    val packetId: UByte
        get() = bytes[0].toUByte()

    val payload: ByteArray
        get() = bytes.sliceArray(1 until bytes.size)
}
