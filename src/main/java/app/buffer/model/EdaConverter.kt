/*
 * Converts raw EDA samples to microsiemens: the phasic offset from the baseline ADC code is scaled
 * by 3000/65535, a drift correction from the tonic DAC code is subtracted, the result is divided
 * by 1000, then calibration a and b apply linearly.
 */
package app.buffer.model

import kotlin.math.floor

// Correction for the DAC alternating between the low and high levels in segments of 16 codes.
private fun computeDriftCorrection(sample: EdaSample, dacCode: UShort, params: EdaReconstructionParams): Double {
    val sx = 16.0
    val v = dacCode.toDouble()
    val baseline = params.baselineDac.toDouble() + 1.0
    val vp = baseline - params.firstTransDacCode.toDouble() - 1.0
    val vs = params.startingLevel.toUInt()
    // The parity of the 16-code segment holding vp, together with startingLevel, decides which
    // level is m.
    val phase = (vp / sx).toInt() % 2
    var m: Double
    var n: Double
    if (phase == 0 && vs == 1u || phase == 1 && vs == 0u) {
        m = params.lowLevel.toDouble()
        n = params.highLevel.toDouble()
    } else {
        m = params.highLevel.toDouble()
        n = params.lowLevel.toDouble()
    }
    val w = baseline - v - 1.0
    val w0 = (w / sx).toInt()
    // Each pair of whole segments adds 16*(m+n); w0 = 5 gives floor(2.5) = 2 pairs.
    var fix = floor(w0 * 1.0 / 2) * sx * (m + n)
    val p = (vp.toInt() % 16 - 1).toDouble()
    if (w0 % 2 == 1) {
        fix += p * m + (sx - p) * n
    } else {
        val swap = n
        n = m
        m = swap
    }
    val f = (w.toInt() % 16).toDouble()
    // f is the offset inside the partial segment: up to p it adds f*n, beyond p it adds p*n plus
    // (f-p)*m.
    return if (p - f >= 0.0) fix + f * n else fix + (n * p + (f - p) * m)
}

public fun EdaSample.toMicrosiemens(edaParams: EdaReconstructionParams): Double {
    val adcFullRangeCode = 65535.0
    val edaFullScaleSiemens = 3000.0
    val cal_a = edaParams.calibrationAOrDefault
    val cal_b = edaParams.calibrationBOrDefault

    // Capping at baselineDac keeps w in the correction at zero or more.
    val c0 = minOf(tonic, edaParams.baselineDac)
    val baselineDiffDac = phasic.toDouble() - edaParams.baselineAdc.toDouble()
    val baselineDiffSiemens = baselineDiffDac * edaFullScaleSiemens / adcFullRangeCode
    val driftCorrection = computeDriftCorrection(this, c0, edaParams)
    val edaWithCorrection = (baselineDiffSiemens - driftCorrection) / 1000.0
    return cal_a * edaWithCorrection + cal_b
}

public fun Array<EdaSample>.toMicrosiemensArray(edaParams: EdaReconstructionParams): FloatArray =
    FloatArray(size) { this[it].toMicrosiemens(edaParams).toFloat() }
