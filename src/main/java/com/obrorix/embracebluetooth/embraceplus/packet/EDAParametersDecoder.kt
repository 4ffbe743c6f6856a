/*
 * Splits a 23-byte EDA parameter block into a 15-byte characterization part and an 8-byte
 * calibration part. Each part is decoded by its own decoder, and the results are combined with the
 * unchanged input. A wrong length or a failed sub-decode returns null.
 */
package com.obrorix.embracebluetooth.embraceplus.packet

import com.obrorix.embracebluetooth.embraceplus.EDACalibration
import com.obrorix.embracebluetooth.embraceplus.EDACharacterization
import com.obrorix.embracebluetooth.embraceplus.EDAParameters

object EDAParametersDecoder : BytesDecoder<EDAParameters> {
    override fun fromBytes(bytes: ByteArray): EDAParameters? {
        if (bytes.size != 23) return null

        // The ranges are inclusive, so 0..14 gives 15 bytes and 15..22 gives 8, which are the
        // exact sizes the sub-decoders accept.
        val characterizationBytes = bytes.sliceArray(0..14)
        val calibrationBytes = bytes.sliceArray(15..22)

        val characterization: EDACharacterization = EDACharacterizationDecoder.fromBytes(characterizationBytes) ?: return null
        val calibration: EDACalibration = EDACalibrationDecoder.fromBytes(calibrationBytes) ?: return null

        return EDAParameters(
            characterization = characterization,
            calibration = calibration,
            originalBytes = bytes,
        )
    }
}
