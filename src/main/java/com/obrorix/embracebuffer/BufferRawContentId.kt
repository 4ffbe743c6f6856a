/*
 * Maps content identifier bytes to channel kinds, with a flag that groups the three PPG channels.
 */
package com.obrorix.embracebuffer

internal enum class BufferRawContentId(val rawValue: Byte) {
    Tts(0x50),
    Acc(0x51),
    Gyro(0x52),
    Eda(0x53),
    Temp(0x54),
    Tag(0x55),
    PpgGreen(0x56),
    PpgRed(0x57),
    PpgIR(0x58),
    System(0x5A),
    SystemEvent(0x60);

    val isPpg: Boolean
        get() {
            return this == PpgGreen || this == PpgRed || this == PpgIR
        }

    companion object {

        fun fromRawValue(rawValue: UByte): BufferRawContentId? {
            // Searches the entries in order; a byte that matches none, such as 0x59, returns null.
            return values().firstOrNull { it.rawValue.toUByte() == rawValue }
        }
    }

}
