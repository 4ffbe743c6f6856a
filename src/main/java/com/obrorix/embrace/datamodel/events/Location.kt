/*
 * Serializable position record with longitude and latitude as doubles and accuracy as an integer.
 */
package com.obrorix.embrace.datamodel.events

import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val longitude: Double,
    val latitude: Double,
    val accuracy: Int
)
