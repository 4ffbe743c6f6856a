package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

/**
 * A `CounterUsage` object describes the availability of a signal over a time interval.
 *
 * @property coverage How much of the requested interval has been covered by data.
 * @property compliance How much of the requested interval has been covered by valid data.
 */
@Serializable
data class CounterUsage(
    val coverage: Int,
    val compliance: Int
)
