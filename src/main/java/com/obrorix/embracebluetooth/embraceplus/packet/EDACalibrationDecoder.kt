/*
 * Decodes an exactly 8-byte block into an EDACalibration made of two floats, read at offsets 0 and
 * 4. Any other length yields null.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.core.float
import com.obrorix.embracebluetooth.embraceplus.EDACalibration

object EDACalibrationDecoder : BytesDecoder<EDACalibration> {
    override fun fromBytes(bytes: ByteArray): EDACalibration? {
        // EDAParametersDecoder passes bytes 15 to 22 of its input here.
        if (bytes.size != 8) return null
        val scaledCoefficientA: Float = bytes.float(0)

        val scaledCoefficientB: Float = bytes.float(4)

        return EDACalibration(
            a = scaledCoefficientA,
            b = scaledCoefficientB,
        )
    }
}
