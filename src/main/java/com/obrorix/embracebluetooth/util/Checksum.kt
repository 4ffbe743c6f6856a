/*
 * Computes the standard reflected CRC-32 of a byte array, using a 256-entry table built once; each
 * byte picks its table entry with the running value's low byte.
 */
package com.obrorix.embracebluetooth.util

object Checksum {

    // reflected CRC-32 (polynomial 0xEDB88320), one entry per byte value
    private val crc32table = List(256) { n ->
        var c = n.toUInt()
        repeat(8) { c = if (c and 1u != 0u) 0xEDB88320u xor (c shr 1) else c shr 1 }
        c
    }

    /**
     * Covers bytes from offset to the end; an offset at or past the end returns 0, because the
     * inverted start value is 0.
     */
    fun crc32(data: ByteArray, offset: Int = 0): UInt {
        var crc = 0xFFFFFFFFu
        for (index in offset until data.size) {
            crc = (crc shr 8) xor crc32table[((crc xor data[index].toUByte().toUInt()) and 0xFFu).toInt()].toUInt()
        }
        return crc.inv()
    }
}
