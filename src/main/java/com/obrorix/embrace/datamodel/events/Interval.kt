/*
 * Serializable time span given by a start time and a duration.
 */
package com.obrorix.embrace.datamodel.events

import kotlinx.serialization.Serializable

@Serializable
data class Interval(
    val startTime: Long,
    val duration: Long
)
