/*
 * An identified packet that also carries a one-byte sequence number.
 */
package com.obrorix.embracebluetooth.core

interface SequencePacket : IdentifiedPacket {
    val sequenceId: UByte
}
