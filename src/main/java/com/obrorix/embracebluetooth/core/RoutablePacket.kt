/*
 * A Packet with a one-byte packet identifier, separate from IdentifiedPacket.
 */
package com.obrorix.embracebluetooth.core

interface RoutablePacket : Packet {
    val packetId: UByte
}
