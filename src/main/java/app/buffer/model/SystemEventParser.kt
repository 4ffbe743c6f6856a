/*
 * Splits a system event buffer into typed events. After a 4-byte header, each record is a type
 * byte, a length byte and that many payload bytes. Each whole record slice goes to the parser for
 * its type.
 */
package app.buffer.model

import app.systemevent.HeapSystemEvent
import app.systemevent.LogSystemEvent
import app.systemevent.UnknownSystemEvent
import app.systemevent.WatchdogSystemEvent
import com.obrorix.embracebuffer.EmbraceSystemEvent
import com.obrorix.embracebuffer.events.SystemEventBoot
import com.obrorix.embracebuffer.events.SystemEventStack

object SystemEventParser {

    fun parse(data: ByteArray): Array<EmbraceSystemEvent> {
        if (data.count() < 14) {
            return arrayOf()
        }

        val events = mutableListOf<EmbraceSystemEvent>()
        var i = 4

        // A record is read only while at least 10 bytes remain from i, and a length byte that runs
        // past the buffer ends the loop. For example, at i = 4 with length byte 8, end is 14.
        while (i + 10 <= data.count()) {
            val type = data[i].toUByte()

            val end = i + data[i + 1].toUByte().toInt() + 2

            if (end > data.count()) {
                break
            }

            val bytes = data.sliceArray(i until end)

            /* Events that cannot be parsed are kept as unknown events */
            val event: EmbraceSystemEvent =
                when (type.toInt()) {
                    1 -> SystemEventBoot.fromBytes(bytes)
                    2 -> LogSystemEvent.parse(bytes)
                    3 -> SystemEventStack.fromBytes(bytes)
                    4 -> HeapSystemEvent.parse(bytes)
                    5 -> WatchdogSystemEvent.parse(bytes)
                    else -> null
                } ?: UnknownSystemEvent(bytes)

            events.add(event)
            i = end
        }

        return events.toTypedArray()
    }
}
