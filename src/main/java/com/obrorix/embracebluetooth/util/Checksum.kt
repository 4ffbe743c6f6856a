package com.obrorix.embracebluetooth.util

object Checksum {

    /**
     * Bytes before offset are skipped; an offset at or past the end returns 0.
     */
    fun crc32(data: ByteArray, offset: Int = 0): UInt {
        var crc = 0xFFFFFFFFu
        for (index in offset until data.size) {
            crc = (crc shr 8) xor crc32table[((crc xor data[index].toUByte().toUInt()) and 0xFFu).toInt()].toUInt()
        }
        return crc.inv()
    }
}
