/*
 * Decodes a stack record into a system event whose flags are taken from a single bitmask byte.
 * properties reports the flags as their names joined with "|".
 */
package com.obrorix.embracebuffer.events

import app.buffer.model.readLong
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent
import com.obrorix.embracebuffer.utils.BitmaskFlag

data class SystemEventStack(
    override val identifier : UByte,
    override val timestamp : ULong,
    val stackFlags : Set<Flag>
) : EmbraceSystemEvent {

    override val eventName : String = "SYS_EVENT_ID_STACK_${identifier.toHexString()}"

    override fun properties() : Map<String, Any> = this.toEventMap(
        mapOf("stack_flags" to stackFlags.joinToString("|") { it.name })
    )

    enum class Flag(override val rawValue : UByte) : BitmaskFlag {
        BLE(0x10u),
        UX(0x08u),
        LOG(0x04u),
        DATA(0x02u),
        SYS(0x01u);
    }

    companion object {
        /**
         * Needs at least 11 bytes and a first byte of 3, and bytes after index 10 are ignored. A
         * flag is kept only when all of its bits are set in byte 10: 0x12 keeps BLE and DATA,
         * reported as "BLE|DATA" in enum order.
         */
        fun fromBytes(data : ByteArray) : SystemEventStack? = data.let { return@let when {
            (data.size < 11) || (data.first().toUByte().toInt() != 3) -> null //Invalid!
            else -> SystemEventStack(
                identifier = 0x03.toUByte(),
                timestamp = data.readLong(2),
                stackFlags = Flag.values().filter { it.rawValue.toInt() and data[10].toUByte().toInt() == it.rawValue.toInt() }.toSet()
            )
        }}
    }
}
