/*
 * Receives summary rows, an announced row count and a completion signal from the native core.
 * Every method defaults to doing nothing, so implementers and NO_OP override only what they need.
 */
package com.obrorix.biomarkerscore

internal interface RaldenixSummaryCallback {

    fun onSummaryData(
        timestamp: Long,
        activityCounts: Float,
        edaScl: Float,
        heartRate: Int,
        hrvRmssd: Int,
        onWrist: Float,
        ppgQuality: Float,
        respiratoryRate: Int,
        stdAccelerometers: Float,
        temperature: Float
    ) = Unit

    /**
     * CoroutinesRaldenixSummaryCallback keeps the default, so this count is unused there.
     */
    fun onStartReceivingSummaryData(count: Int) = Unit
    fun onComplete() = Unit

    companion object {
        val NO_OP = object : RaldenixSummaryCallback {}
    }
}
