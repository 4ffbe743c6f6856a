/*
 * Decodes an exactly 15-byte block into an EDACharacterization. It reads three floats at offsets
 * 0, 4 and 8, a 16-bit value at offsets 12 and 13, and a single byte at 14. Any other length gives
 * null.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.float
import com.obrorix.embracebluetooth.core.leUInt16
import com.obrorix.embracebluetooth.embraceplus.EDACharacterization

object EDACharacterizationDecoder : BytesDecoder<EDACharacterization> {
    override fun fromBytes(bytes: ByteArray): EDACharacterization? {
        if (bytes.size != 15) return null
        val scaledCoefficientA: Float = bytes.float(0)
        val scaledCoefficientB: Float = bytes.float(4)
        val scaledCoefficientC: Float = bytes.float(8)
        // Widening the unsigned value to ULong and then Long keeps it in the range 0 to 65535,
        // never negative.
        val emVoltage: ULong = bytes.leUInt16(12).toULong()
        val emQuantizationLevel: Byte = bytes[14]

        return EDACharacterization(
            scaledCoefficientA,
            scaledCoefficientB,
            scaledCoefficientC,
            emVoltage.toLong(),
            emQuantizationLevel,
        )
    }
}
