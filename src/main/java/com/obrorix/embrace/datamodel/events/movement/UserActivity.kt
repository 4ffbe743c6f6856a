/*
 * Serializable summary of one device's activity between two timestamps, with totals and optional
 * lists of periods, intensities and items.
 */
package com.obrorix.embrace.datamodel.events.movement

import com.obrorix.embrace.datamodel.events.Interval
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing, even for the nullable lists.
 */
@Serializable
data class UserActivity(
    val deviceId: Long,
    val version: Int,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val calories: Long,
    val steps: Long,
    val distance: Float,
    val duration: Long,
    val activePeriods: List<Interval>?,
    val intensities: List<Intensity>?,
    val items: List<Item>?
)
