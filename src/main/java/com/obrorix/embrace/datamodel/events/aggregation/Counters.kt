package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

/**
 * A `Counters` object is a collection of related information about the aggregation of multiple events.
 *
 * @property milliseconds Aggregation period in milliseconds.
 * @property rest The aggregated [CounterRest].
 * @property seizure The aggregated [CounterEvent] of seizure.
 * @property stress The aggregated [CounterEvent] of stress.
 */
@Serializable
data class Counters(
    val milliseconds: Long,
    val rest: CounterRest? = null,
    val seizure: CounterEvent? = null,
    val stress: CounterEvent? = null
)
