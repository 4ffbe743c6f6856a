/*
 * Pairs the activity and rest averages in one serializable value.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
public data class Averages(
    public val activity: AverageActivity,
    public val rest: AverageRest
)
