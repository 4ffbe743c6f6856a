/*
 * Decodes a 12-byte boot record into a system event whose boot reason and boot type come from raw
 * bytes. Each raw byte maps to a known enum entry, or to an unmapped wrapper that keeps the raw
 * value when no entry matches. fromBytes validates the record, reads the timestamp starting at
 * offset 2 and takes the reason and type from bytes 10 and 11. properties passes the reason and
 * type strings to toEventMap.
 */
package com.obrorix.embracebuffer.events

import app.buffer.model.readLong
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent

data class SystemEventBoot(
    override val identifier : UByte,
    override val timestamp : ULong,
    val bootReason: BootReason,
    val bootType : BootType
) : EmbraceSystemEvent {

    override val eventName : String
        get() = "SYS_EVENT_ID_BOOT_${identifier.toHexString()}"

    override fun properties() : Map<String, Any> = this.toEventMap(
        mapOf(
            "boot_reason" to bootReason.toString(),
            "boot_type" to bootType.toString()
        )
    )

    interface BootReason {
        val rawValue : UByte

        companion object {
            /**
             * Looks for an enum entry with the same raw value and falls back to
             * UnmappedBootReason, so every byte value yields a reason: 5 gives
             * "REASON_FATAL_ERROR_5" and 9 gives "REASON_UNMAPPED_9".
             */
            fun fromRawValue(raw : UByte) : BootReason =
                    DefaultBootReason.values().firstOrNull { it.rawValue == raw } ?: UnmappedBootReason(raw)
        }
    }

    data class UnmappedBootReason(override val rawValue: UByte) : BootReason {
        override fun toString() = "REASON_UNMAPPED_${rawValue}"
    }

    enum class DefaultBootReason(override val rawValue: UByte) : BootReason {
        REASON_FORMAT_MEMORY(0u),
        REASON_FIRMWARE_UPGRADE(1u),
        REASON_ON_DEMAND_RESET(2u),
        REASON_BATTERY_OFF(3u),
        REASON_SWITCH_OFF(4u),
        REASON_FATAL_ERROR(5u),
        REASON_HARD_RESET(6u),
        REASON_INIT_ERR(7u),
        REASON_UNKNOWN(0xFEu),
        REASON_INVALID(0xFFu);

        /**
         * The raw UByte prints in decimal, so REASON_UNKNOWN becomes "REASON_UNKNOWN_254".
         */
        override fun toString() = "${name}_${rawValue}"
    }

    interface BootType {
        val rawValue: UByte

        companion object {
            /**
             * Unknown bytes become UnmappedBootType, so lookup never fails: 0x3F gives "POR_63".
             */
            fun fromRawValue(raw: UByte): BootType =
                    DefaultBootType.values().firstOrNull { it.rawValue == raw } ?: UnmappedBootType(raw)
        }
    }

    data class UnmappedBootType(override val rawValue: UByte) : BootType {
        override fun toString() = "BOOT_TYPE_UNMAPPED_${rawValue}"
    }

    enum class DefaultBootType(override val rawValue: UByte) : BootType {
        SW_RESET(0x04u),
        HW_RESET(0x06u),
        WDOG_RESET(0x0Eu),
        SWD_HW(0x16u),
        POR(0x3Fu),
        INVALID(0xFFu);

        override fun toString() = "${name}_${rawValue}"
    }

    companion object {
        /**
         * Returns null unless the array is exactly 12 bytes and the first byte is 1. Byte 1 is
         * never read, and the identifier is always the constant 0x01.
         */
        fun fromBytes(data : ByteArray) = data.let { return@let when {
            (data.size != 12) || (data[0].toUByte().toInt() != 1) -> null // Invalid!
            else -> {
                val identifier = 0x01.toUByte()
                val timestamp = data.readLong(2)
                val bootReason = BootReason.fromRawValue(data[10].toUByte())
                val bootType = BootType.fromRawValue(data[11].toUByte())
                SystemEventBoot(
                    identifier,
                    timestamp,
                    bootReason,
                    bootType
                )
            }
        }}
    }
}
