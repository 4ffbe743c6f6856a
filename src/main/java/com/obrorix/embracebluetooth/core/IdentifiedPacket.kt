/*
 * A Packet that also carries a one-byte packet identifier.
 */
package com.obrorix.embracebluetooth.core

interface IdentifiedPacket : Packet {
    val packetId: UByte
}
