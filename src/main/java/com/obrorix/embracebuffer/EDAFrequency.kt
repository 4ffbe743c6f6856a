/*
 * Pairs each EDA sampling rate setting with a byte code and a hertz value.
 */
package com.obrorix.embracebuffer

enum class EDAFrequency(private val rawValue: Byte, private val hertz: Float) {
    Off(0x00, 0f),
    Hz4(0x01, 4f),
    Hz32(0x02, 32f);

    /**
     * The hertz value is cut to an integer, so Hz4 prints as 4Hz.
     */
    override fun toString(): String {
        return when (this) {
            Off -> "Off"
            else -> "${hertz.toInt()}Hz"
        }
    }

    companion object
}
