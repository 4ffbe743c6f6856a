/*
 * Holds from and to bounds, period settings, a timezone name and a request timestamp, all
 * encodable with kotlinx.serialization.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
data class Metadata(
    val from: Long,
    val to: Long,
    val byPeriod: AggregatePeriod,
    val byPeriodValue: Int,
    val byTimezone: String,
    val requestTimestamp: Long
)
