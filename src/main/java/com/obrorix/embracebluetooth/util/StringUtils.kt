/*
 * Two-digit uppercase hex for each byte, joined without separators; the byte -1 gives FF.
 */
package com.obrorix.embracebluetooth.util

internal fun Byte.hex() = String.format("%02X", this)

internal fun UByte.hex() = toByte().hex()

internal fun ByteArray.hexString() = joinToString("", transform = Byte::hex)
