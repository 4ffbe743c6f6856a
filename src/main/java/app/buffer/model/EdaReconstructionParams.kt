package app.buffer.model

import kotlin.math.abs

/**
 * Parameters for the EDA reconstruction.
 */
data class EdaReconstructionParams(
    /**
     * High EDA level.
     */
    val highLevel: Float,

    /**
     * Low EDA level.
     */
    val lowLevel: Float,

    /**
     * Mid EDA level.
     */
    val midLevel: Float,

    /**
     * First transition DAC code.
     */
    val firstTransDacCode: UShort,

    /**
     * Starting level.
     */
    val startingLevel: UByte,

    /**
     * Calibration A.
     */
    val calibrationA: Float,

    /**
     * Calibration B.
     */
    val calibrationB: Float,

    /**
     * Baseline DAC.
     */
    val baselineDac: UShort,

    /**
     * Baseline ADC.
     */
    val baselineAdc: UShort
) {
    /**
     * Calibration A, or its default when it is not finite or outside [-1, 0).
     */
    val calibrationAOrDefault
        get() = calibrationA.takeIf { !(it.isInfinite() || it.isNaN() || (it >= 0f || it < -1f)) }?.toDouble()
            ?: -0.303

    /**
     * Calibration B, or its default when it is not finite or its magnitude exceeds 0.5.
     */
    val calibrationBOrDefault
        get() = calibrationB.takeIf {
            // NaN must be rejected explicitly because abs(NaN) > 0.5 is false. A value of exactly
            // ±0.5 is kept.
            !(it.isInfinite() || it.isNaN() || abs(it) > 0.5)
        }?.toDouble() ?: 0.0228

    /**
     * The printed names (EDAReconstructionParams, baselineDAC, baselineADC) differ in case from
     * the class and property names.
     */
    override fun toString() = "EDAReconstructionParams(" +
            "highLevel=$highLevel, " +
            "lowLevel=$lowLevel, " +
            "midLevel=$midLevel, " +
            "firstTransDacCode=$firstTransDacCode, " +
            "startingLevel=$startingLevel, " +
            "calibrationA=$calibrationA, " +
            "calibrationB=$calibrationB, " +
            "baselineDAC=$baselineDac, " +
            "baselineADC=$baselineAdc" +
            ")"

    /**
     * Calibration A and B here equal the getter fallbacks and pass their range checks. As Floats
     * they widen to slightly different Doubles than the literal fallbacks (-0.303f gives about
     * -0.3030000031).
     */
    companion object {
        /**
         * @return Default values of RECONSTRUCTION PARAMS for EDA sensor.
         */
        fun createDefault() = EdaReconstructionParams(
            highLevel = 473.02954f,
            lowLevel = 266.7083f,
            midLevel = 82.10524f,
            firstTransDacCode = 15u,
            startingLevel = 1u,
            calibrationA = -0.303f,
            calibrationB = 0.0228f,
            baselineDac = 946u,
            baselineAdc = 0u
        )
    }
}
