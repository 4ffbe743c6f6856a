/*
 * Serializable aggregation result made of one Metadata record and a list of Bucket entries.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
data class Aggregation(
    val metadata: Metadata,
    val buckets: List<Bucket>
)
