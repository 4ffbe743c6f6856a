/*
 * Supplies a function that parses raw bytes into T, or yields null.
 */
package com.obrorix.embracebluetooth.core

interface PacketBuilder<T : Any> {
    val builder: (ByteArray) -> T?
}
