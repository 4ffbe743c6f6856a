/*
 * Decodes a watchdog record, marked by type byte 0x05, from eight 32-bit words that follow a
 * 10-byte header. Six of the words become named fields: three task masks, the link register, the
 * program counter and the status register. The r3 and r12 words go into a separate reserved map.
 * `properties` merges the named and reserved entries and passes the result through `toEventMap`.
 */
package app.systemevent

import app.buffer.model.readInt
import app.buffer.model.readLong
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent

/**
 * Data class for a watchdog EmbraceSystemEvent.
 */
data class WatchdogSystemEvent(
    override val identifier: UByte,
    override val timestamp: ULong,
    val notifiedMask: UInt,
    val latencyMask: UInt,
    val tasksMonitoredMask: UInt,
    val linkRegister: UInt,
    val programCounter: UInt,
    val programStatusRegister: UInt,
    val reservedProperties: Map<String, UInt>,
) : EmbraceSystemEvent {

    override val eventName = "SYS_EVENT_ID_WDOG_INFO_${identifier.toHexString()}"

    /**
     * Reserved entries are added after the named ones, so a reserved key with the same name would
     * replace the named value.
     */
    override fun properties() = toEventMap(
        mapOf(
            "notified_mask" to notifiedMask,
            "latency_mask" to latencyMask,
            "tasks_monitored_mask" to tasksMonitoredMask,
            "lr" to linkRegister,
            "pc" to programCounter,
            "psr" to programStatusRegister,
        ) + reservedProperties.mapValues { it.value }
    )

    companion object {

        /**
         * Create an instance of [WatchdogSystemEvent] by parsing the provided byte array.
         *
         * Byte layout:
         * - 0: identifier (0x05)
         * - 2..9: timestamp
         * - 10..41: eight 32-bit words: notified mask, latency mask, tasks monitored mask,
         *   r3, r12, link register, program counter, program status register
         */
        @Suppress("MagicNumber")
        fun parse(data: ByteArray): WatchdogSystemEvent? {
            // The 42-byte minimum is the 10-byte header plus eight 4-byte words. A shorter array
            // or any other type byte gives null.
            if (data.size >= 42 && data.first().toUByte() == 0x05.toUByte()) {
                val timestamp = data.readLong(2)
                // Word i starts at offset 10 + 4i, so word 7 spans bytes 38..41, the last bytes
                // the size check guarantees.
                val words = (0 until 8)
                    .map { index -> data.readInt(index * 4 + 10) }
                if (words.size == 8) {
                    // Words 3 and 4 (r3, r12) are skipped in positional order and kept only in the
                    // reserved map. Words 5..7 fill the link register, program counter and status
                    // register.
                    return WatchdogSystemEvent(
                        0x05u,
                        timestamp,
                        words[0],
                        words[1],
                        words[2],
                        words[5],
                        words[6],
                        words[7],
                        mapOf("r3" to words[3], "r12" to words[4])
                    )
                }
            }
            return null
        }
    }
}
