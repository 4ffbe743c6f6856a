package app.systemevent

import app.buffer.model.readLong
import app.buffer.model.readUShort
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent

/**
 * Data class for a heap EmbraceSystemEvent.
 */
data class HeapSystemEvent(
    override val identifier: UByte,
    override val timestamp: ULong,
    val criticalHeapSize: UShort,
) : EmbraceSystemEvent {

    override val eventName = "SYS_EVENT_ID_HEAP_${identifier.toHexString()}"

    override fun properties() = toEventMap(mapOf("critical_heap_size" to criticalHeapSize))

    companion object {

        /**
         * Create an instance of [HeapSystemEvent] by parsing the provided byte array.
         *
         * Byte layout:
         * - 0: identifier (0x04)
         * - 2..9: timestamp
         * - 10..11: critical heap size
         */
        fun parse(data: ByteArray): HeapSystemEvent? {
            // The 12-byte minimum keeps the read at offset 10 in bounds. A shorter buffer or any
            // other first byte returns null. Byte 1 is never read.
            if (data.size >= 12 && data.first().toUByte() == 0x04.toUByte()) {
                val timestamp = data.readLong(2)
                val sizeMin = data.readUShort(10)
                // The identifier is the constant just checked, not a value read from data.
                return HeapSystemEvent(0x04u, timestamp, sizeMin)
            }
            return null
        }
    }
}
