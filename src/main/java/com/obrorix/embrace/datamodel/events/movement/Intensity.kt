/*
 * Serializable pair of a start time and an intensity value.
 */
package com.obrorix.embrace.datamodel.events.movement

import kotlinx.serialization.Serializable

@Serializable
data class Intensity(
    val startTime: Long,
    val value: Long,
)
