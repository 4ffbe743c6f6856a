/*
 * Builds one packet of six system events and one tag record, all stamped two seconds after the
 * fixture's last sync. It parses them with EmbraceBuffer.parse and checks what toSystemEventMaps
 * and toTagMaps make of them. Each event is a type byte, then a length byte counting its fields
 * plus the eight timestamp bytes, then the u64 timestamp and the fields. The expected maps
 * therefore pin down both each type's field layout and the names given to coded values.
 */
package com.obrorix.embracebuffer

import app.buffer.model.toSystemEventMaps
import app.export.toTagMaps
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_TICKS
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_UNIX_MS
import com.obrorix.embracebuffer.EmbFileBytes.file
import com.obrorix.embracebuffer.EmbFileBytes.packet
import com.obrorix.embracebuffer.EmbFileBytes.tts
import org.junit.Assert.assertEquals
import org.junit.Test

class SystemEventMapsTest {

    /**
     * At 32768 ticks a second this is 65536 ticks past the sync point, which is why the expected
     * UTC time below is the sync's Unix seconds plus 2.0.
     */
    private val at = SYNC_TICKS + 2 * 32768 // two seconds after the last sync

    /** One event: type, length of the rest, u64 timestamp, then its own fields. */
    private fun event(type: Int, fields: Bytes) = fields.build().let { Bytes().u8(type, it.size + 8).u64(at).bytes(it).build() }

    @Test
    fun turnsSystemEventsAndTagsIntoMaps() {
        val events = event(1, Bytes().u8(5, 0x0E)) +
            event(2, Bytes().u8(3, 7).u16(2).u32(1234).u16(42).bytes("main".toByteArray().copyOf(32)).u8(0xAB, 0x01)) +
            event(3, Bytes().u8(0x06)) +
            event(4, Bytes().u16(512)) +
            event(5, Bytes().apply { (1..8).forEach { u32(it.toLong()) } }) +
            event(9, Bytes().u8(0xCD))
        // A tag record is 0x55 and three zero bytes, then the same u64 timestamp; it follows the
        // packet in the file rather than sitting inside it.
        val tag = Bytes().u8(0x55, 0, 0, 0).u64(at).build()
        val buffer = EmbraceBuffer.parse(file(3, tts(1L..2L) + packet(0x60, events) + tag), 1u)!!

        val maps = buffer.toSystemEventMaps()

        // An unlisted type such as 9 still yields a map, named with its two-digit number, and its
        // fields come back whole as a hex payload.
        assertEquals(listOf("SYS_EVENT_ID_BOOT_01", "SYS_EVENT_ID_LOG_02", "SYS_EVENT_ID_STACK_03", "SYS_EVENT_ID_HEAP_04",
            "SYS_EVENT_ID_WDOG_INFO_05", "SYS_EVENT_UNKNOWN_09"), maps.map { it["evt"] })
        val utc = SYNC_UNIX_MS / 1000.0 + 2.0
        maps.forEach {
            assertEquals(at.toULong(), it["timestamp"])
            assertEquals(utc, it["utc_timestamp"] as Double, 1e-6)
            assertEquals("1.2.3", it["fw_version"])
        }
        // The two boot fields 5 and 0x0E come back as names ending in their decimal values, 5 and
        // 14.
        assertEquals(mapOf("boot_reason" to "REASON_FATAL_ERROR_5", "boot_type" to "WDOG_RESET_14"), maps[0]["params"])
        // The 32-byte zero-padded name reads back as "main", and the two trailing bytes become the
        // hex payload "AB01".
        assertEquals(mapOf("error_id" to "EMB_RECOV_ERR_3", "counter" to 7.toUByte(), "length" to 2.toUShort(),
            "unix_time" to 1234u, "line_number" to 42.toUShort(), "function_name" to "main", "payload" to "AB01"), maps[1]["params"])
        assertEquals(mapOf("stack_flags" to "LOG|DATA"), maps[2]["params"])
        assertEquals(mapOf("critical_heap_size" to 512.toUShort()), maps[3]["params"])
        // The eight u32 values 1 to 8 are read as the three masks, then r3, r12, lr, pc and psr,
        // so r3 is 4 and psr is 8.
        assertEquals(mapOf("notified_mask" to 1u, "latency_mask" to 2u, "tasks_monitored_mask" to 3u, "lr" to 6u, "pc" to 7u,
            "psr" to 8u, "r3" to 4u, "r12" to 5u), maps[4]["params"])
        assertEquals(mapOf("payload" to "CD"), maps[5]["params"])

        val tagMap = buffer.toTagMaps().single()
        assertEquals(at.toULong(), tagMap["ticks"])
        assertEquals(utc, tagMap["utc_timestamp"] as Double, 1e-6)
        assertEquals("1.2.3", tagMap["fw_version"])
    }
}
