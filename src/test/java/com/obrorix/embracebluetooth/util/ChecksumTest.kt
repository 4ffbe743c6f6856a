/*
 * Checks that Checksum.crc32 gives the standard CRC-32 check value 0xCBF43926 for the ASCII digits
 * 1 to 9, that an offset skips the bytes before it, and that an offset at the end of the data
 * gives 0.
 */
package com.obrorix.embracebluetooth.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ChecksumTest {

    @Test
    fun crc32MatchesTheStandardCheckValueAndSkipsTheOffset() {
        val data = "123456789".toByteArray()
        assertEquals(0xCBF43926u, Checksum.crc32(data))
        assertEquals(0xCBF43926u, Checksum.crc32(byteArrayOf(1, 2, 3) + data, offset = 3))
        assertEquals(0u, Checksum.crc32(data, offset = data.size))
    }
}
