/*
 * Extension helpers convert between hex text, byte arrays and numbers. Each reader wraps the array
 * at an offset in a little-endian ByteBuffer. Each writer fills a new buffer sized to its type.
 */
@file:JvmName("ByteUtilsKt")

package com.obrorix.common.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val hexArray = "0123456789ABCDEF"

fun String.hexToByteArray(): ByteArray {
    val len = length
    val data = ByteArray(len / 2)
    var i = 0
    while (i < len) {
        // Each pair of hex digits forms one byte, high digit first: "A5" gives 10 shl 4 plus 5,
        // which is 165, stored as -91.
        data[i / 2] = ((Character.digit(this[i], 16) shl 4)
                + Character.digit(this[i + 1], 16)).toByte()
        i += 2
    }
    return data
}

fun Short.leByteArray(): ByteArray {
    val bb = ByteBuffer.allocate(2)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    bb.putShort(this)
    return bb.array()
}

fun ByteArray.leFloat(start: Int): Float {
    val bb = ByteBuffer.wrap(this, start, 4)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    return bb.float
}

fun ByteArray.leInt16(start: Int): Short {
    val bb = ByteBuffer.wrap(this, start, 2)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    return bb.short
}

/**
 * Returns Kotlin's signed Int, so the bytes FF FF FF FF read as -1.
 */
fun ByteArray.leUInt32(start: Int): Int {
    val bb = ByteBuffer.wrap(this, start, 4)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    return bb.int
}

fun ByteArray.leUInt64(start: Int): Long {
    val bb = ByteBuffer.wrap(this, start, 8)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    return bb.long
}

fun ByteArray.toHexString(): String {
    // Three chars per byte, two hex digits and a space, so [0x0A, 0xFF] gives "0A FF " with a
    // trailing space.
    val hexChars = CharArray(this.size * 3)
    for (j in this.indices) {
        val v = this[j].toInt() and 0xFF
        hexChars[j * 3] = hexArray[v.ushr(4)]
        hexChars[j * 3 + 1] = hexArray[v and 0x0F]
        hexChars[j * 3 + 2] = ' '
    }
    return String(hexChars)
}

fun Int.leByteArray(): ByteArray {
    val bb = ByteBuffer.allocate(4)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    bb.putInt(this)
    return bb.array()
}

fun Long.leByteArray(): ByteArray {
    val bb = ByteBuffer.allocate(8)
    bb.order(ByteOrder.LITTLE_ENDIAN)
    bb.putLong(this)
    return bb.array()
}
