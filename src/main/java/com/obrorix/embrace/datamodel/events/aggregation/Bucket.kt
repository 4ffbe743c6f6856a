/*
 * Serializable range with from and to bounds; averages and counters are optional and default to
 * null.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
data class Bucket (
    val from: Long,
    val to: Long,
    val averages: Averages? = null,
    val counters: Counters? = null
)
