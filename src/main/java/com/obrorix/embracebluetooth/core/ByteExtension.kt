/*
 * Converts integers to little-endian byte arrays, and reads little-endian unsigned integers and
 * floats back out of a byte array at a given offset. It also computes an XOR checksum over a byte
 * range. The readers do no bounds checks, so an offset too close to the end throws.
 */
package com.obrorix.embracebluetooth.core

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.experimental.xor

fun Int.bytes(): ByteArray =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this).array()

fun ULong.bytes(): ByteArray =
    ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.toLong()).array()

fun UInt.bytes(): ByteArray =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.toInt()).array()

fun UShort.bytes(): ByteArray =
    ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.toShort()).array()

fun ByteArray.float(index: Int): Float {
    return ByteBuffer.wrap(this)
        .order(ByteOrder.LITTLE_ENDIAN)
        .getFloat(index)
}

fun ByteArray.leUInt16(i: Int): UShort =
    (((this[i].toInt() and 0xFF)) or ((this[i + 1].toInt() and 0xFF)).shl(8)).toUShort()

/**
 * Each byte is masked with 0xFF before shifting so that a negative signed byte does not
 * sign-extend; e.g. bytes 01 02 00 80 give 0x80000201u.
 */
fun ByteArray.leUInt32(i: Int): UInt =
    (((this[i].toInt() and 0xFF)) or ((this[i + 1].toInt() and 0xFF)).shl(8) or ((this[i + 2].toInt() and 0xFF).shl(16)) or ((this[i + 3].toInt() and 0xFF).shl(24))).toUInt()

fun ByteArray.leUInt64(i: Int): ULong =
    (((this[i].toLong() and 0xFF)) or ((this[i + 1].toLong() and 0xFF)).shl(8) or ((this[i + 2].toLong() and 0xFF).shl(16)) or ((this[i + 3].toLong() and 0xFF).shl(24)) or ((this[i + 4].toLong() and 0xFF).shl(32)) or ((this[i + 5].toLong() and 0xFF).shl(40)) or ((this[i + 6].toLong() and 0xFF).shl(48)) or ((this[i + 7].toLong() and 0xFF).shl(56))).toULong()

/**
 * An empty range yields 0; e.g. bytes 0x0F and 0xF0 fold to 0xFF, stored as the Byte -1.
 */
fun ByteArray.xor(indexes: IntRange = this.indices): Byte {
    var value: Byte = 0
    for (i in indexes) {
        value = value xor this[i]
    }
    return value
}
