package com.obrorix.biomarkerscore

// Callback that receives BVP values.
internal interface BvpValuesCallback {
    /**
     * BvpValuesContinuationCallback resumes a continuation here, so call it once per request.
     */
    fun onBvpValues(startTimestamp: Long, values: FloatArray)
}
