/*
 * Serializable record of one stress event; its review defaults to null, so the field may be left
 * out when decoding.
 */
package com.obrorix.embrace.datamodel.events.stress

import kotlinx.serialization.Serializable

@Serializable
data class CreateStress(
    val timestamp: Long,
    val duration: Long,
    val valence: Int,
    val noise: Int,
    val review: CreateStressReview? = null
)
