/*
 * Builds the 7-byte start-streaming command: a leading 0x02 byte, four timestamp bytes, then two
 * fixed trailing bytes.
 */
package com.obrorix.empalink.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

object E4Commands {

    /**
     * COMMAND PREPARATION
     */
    fun prepareStartStreamingCommand(streamingTimestamp: Long): ByteArray {
        val command = ByteArray(7)
        command[0] = 0x02 // command
        // The timestamp is converted from milliseconds to seconds, and only its low four bytes are
        // kept, little-endian. For example, 5999 ms becomes 5 s, which gives the bytes 05 00 00
        // 00.
        val streamingTimestampSeconds = streamingTimestamp / 1000
        val timestampBytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(streamingTimestampSeconds).array() //long des 8
        command[1] = timestampBytes[0]
        command[2] = timestampBytes[1]
        command[3] = timestampBytes[2]
        command[4] = timestampBytes[3]
        command[5] = 0xFF.toByte()
        command[6] = 0x01.toByte()
        return command
    }
}
