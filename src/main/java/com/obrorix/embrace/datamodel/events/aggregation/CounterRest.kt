/*
 * Serializable wrapper holding one required periods count.
 */
package com.obrorix.embrace.datamodel.events.aggregation

import kotlinx.serialization.Serializable

@Serializable
data class CounterRest (
    val periods: Int
)
