/*
 * Extension helpers that move unsigned integers to and from little-endian byte form and print
 * bytes as two-digit uppercase hex.
 */
package app.buffer.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Low byte comes first, so 0x1234u becomes the bytes 0x34, 0x12.
 */
fun UShort.toLittleEndianBytes(): ByteArray =
    ByteBuffer.allocate(UShort.SIZE_BYTES)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.toShort())
        .array()
/**
 * The %02X format prints a negative Byte as its unsigned value, so -1 gives FF.
 */
fun Byte.toHexString(): String = String.format("%02X", this)
fun UByte.toHexString(): String = toByte().toHexString()
/**
 * ByteBuffer.wrap throws if fewer than two bytes lie from index to the array end; the readers
 * below behave the same for their widths.
 */
fun ByteArray.readShort(index: Int): Short = ByteBuffer.wrap(this, index, 2).order(ByteOrder.LITTLE_ENDIAN).short
fun ByteArray.readInt(index: Int): UInt = ByteBuffer.wrap(this, index, 4).order(ByteOrder.LITTLE_ENDIAN).int.toUInt()
fun ByteArray.readLong(index: Int): ULong = ByteBuffer.wrap(this, index, 8).order(ByteOrder.LITTLE_ENDIAN).long.toULong()
fun ByteArray.readUShort(index: Int): UShort = ByteBuffer.wrap(this, index, 2).order(ByteOrder.LITTLE_ENDIAN).short.toUShort()
