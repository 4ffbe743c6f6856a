/*
 * Groups one timestamped record of readings, such as heart rate, temperature and respiratory rate,
 * into one immutable value with structural equality.
 */
package app.velmemex.core

data class BiometricSample(val timestamp: Long,
                           val heartRate: Float,
                           val temperature: Float,
                           val onWrist: Int,
                           val ppgQuality: Int,
                           val respiratoryRate: Float,
                           val edaScl: Float,
                           val activityCounts: Int,
                           val stdAccelerometers: Float,
                           val hrvRmssd: Float) {

    /**
     * Replaces the data class default with a comma-separated list of fields that has no class name
     * or parentheses and ends with a trailing space.
     */
    override fun toString() = "timestamp: $timestamp, " +
            "heartRate: $heartRate, " +
            "temperature: $temperature, " +
            "onWrist: $onWrist, " +
            "ppgQuality: $ppgQuality, " +
            "respiratoryRate: $respiratoryRate, " +
            "edaScl: $edaScl, " +
            "activityCounts: $activityCounts, " +
            "stdAccelerometers: $stdAccelerometers, " +
            "hrvRmssd: $hrvRmssd "
}
