/*
 * Decodes a device flags byte into the set of named bit flags it has set, and keeps the raw byte
 * alongside. The companion's from and EMPTY are the only ways to build one here, since the
 * constructor is private. Bit 128 has no flag, so it is left out of the set but kept in rawValue.
 */
package com.obrorix.embracebluetooth.core

data class EmbraceDeviceFlags private constructor(
    val flags: Set<Flag>,
    val rawValue: UByte
) {

    enum class Flag(val rawValue: UByte) {
        CALIBRATING(64u),
        TEMP_ENABLED(32u),
        EDA_ENABLED(16u),
        PPG_ENABLED(8u),
        GYRO_ENABLED(4u),
        ACC_ENABLED(2u),
        NTP_REQUIRED(1u)
    }

    fun contains(flag: Flag): Boolean {
        return flags.contains(flag)
    }

    override fun toString(): String {
        return flags.joinToString("|") { it.name }
    }

    companion object {
        val EMPTY = EmbraceDeviceFlags(emptySet(), 0u)

        fun from(value: UByte): EmbraceDeviceFlags {
            if (value == 0.toUByte()) return EMPTY
            // E.g. 10 keeps PPG_ENABLED and ACC_ENABLED, and toString then gives
            // PPG_ENABLED|ACC_ENABLED in declaration order.
            return EmbraceDeviceFlags(
                Flag.values().filter { value and it.rawValue == it.rawValue }.toSet(),
                value
            )
        }
    }
}
