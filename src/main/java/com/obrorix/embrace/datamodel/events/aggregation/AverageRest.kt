package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

/**
 * Represents the rest averages.
 */
 @Serializable
public data class AverageRest(
    public val duration: Float,
    public val efficiency: Float,
    public val fragmentation: Float,
    public val effective: Float
)
