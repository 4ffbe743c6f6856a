package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

/**
 * Represents the activity averages.
 * `steps` is the average amount of steps.
 * `calories` is the average amount of calories.
 * `distance` is the average distance.
 * `duration` is the average activity duration.
 */
 @Serializable
public data class AverageActivity(
    public val steps: Float,
    public val calories: Float,
    public val distance: Float,
    public val duration: Float
)
