/*
 * Maps a raw data mode byte to a named mode; invoking the companion with a byte returns the
 * matching mode, or null for unknown values such as 3.
 */
package com.obrorix.embracebluetooth.core

enum class EmbraceDataMode(val rawValue: Byte) {
    None(0),
    Streaming(1),
    Recording(2);

    companion object {
        operator fun invoke(value: Byte): EmbraceDataMode? {
            for (mode in values()) {
                if (mode.rawValue == value) {
                    return mode
                }
            }
            return null
        }
    }
}
