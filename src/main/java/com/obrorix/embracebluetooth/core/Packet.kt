package com.obrorix.embracebluetooth.core

/**
 * Packet is a protocol that represents any data type that can be encoded into bytes
 */
interface Packet {
    /**
     * Encoded form of the packet, the one thing every packet must supply.
     */
    val bytes: ByteArray
}
