package com.obrorix.raldenix.usecase

/**
 * Inclusive limits: SaveVelmemex keeps values equal to either bound. The percentage pair is
 * shared by deviceCompliance and ppgQuality, and timestamps are epoch milliseconds.
 */
internal object Boundaries {
    const val minTimestampValue: Long = 1583712000000 // (GMT): Monday, 9 March 2020 0:00:00
    const val maxTimestampValue: Long = 4102444800000 // (GMT): Friday, 1 January 2100 0:00:00
    const val minTemperatureValue: Float = 0.0f
    const val maxTemperatureValue: Float = 50.0f
    const val minHeartRateValue: Float = 24.0f
    const val maxHeartRateValue: Float = 240.0f
    const val minPercentageValue: Int = 0
    const val maxPercentageValue: Int = 100
    const val minRespirationValue: Float = 3.6f
    const val maxRespirationValue: Float = 60.0f
    const val minEdaSclValue: Float = 0.0f
    const val maxEdaSclValue: Float = 80.0f
    const val minStdAccelerometersValue: Float = 0.0f
    const val maxStdAccelerometersValue: Float = 16.0f
    const val minActivityCountsValue: Int = 0
    const val maxActivityCountsValue: Int = 200
    const val minHrvValue: Float = 0.0f
    const val maxHrvValue: Float = 500.0f
}
