/*
 * Wraps a raw record whose type byte matches no known event, keeping the bytes and exposing the
 * body as hex.
 */
package app.systemevent

import app.buffer.model.readLong
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent

/**
 * System event of unknown type
 */
data class UnknownSystemEvent(val payload: ByteArray) : EmbraceSystemEvent {

    /**
     * Both fields are read eagerly at construction, so an empty array throws here.
     */
    override val identifier: UByte = payload[0].toUByte() // event type
    override val timestamp: ULong = payload.readLong(2)
    override val eventName: String
        get() = "SYS_EVENT_UNKNOWN_${identifier.toHexString()}"

    /**
     * The first 10 bytes are the type and timestamp header, so only the rest goes into the
     * property.
     */
    override fun properties() = toEventMap(mapOf("payload" to payload.drop(10).toHexString()))

    override fun toString() = "$eventName:$timestamp:$payload"

    /**
     * Arrays compare by reference, so equality and hashing use the array contents instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnknownSystemEvent) return false

        if (!payload.contentEquals(other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        return payload.contentHashCode()
    }
}
