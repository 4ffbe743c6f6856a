/*
 * Serializable tallies of detected, added and reviewed counts; only reviewedTrue is nullable and
 * may be left out.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
data class CounterEvent (
    val detected: Int,
    val added: Int,
    val reviewedTrue: Int? = null,
    val reviewedFalse: Int,
    val reviewedUnknown: Int
)
