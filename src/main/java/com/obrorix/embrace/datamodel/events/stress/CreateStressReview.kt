/*
 * Serializable review that can be attached to a stress event, with its own timestamp, duration and
 * valence plus a context, a status and an optional note.
 */
package com.obrorix.embrace.datamodel.events.stress

import com.obrorix.embrace.datamodel.events.ReviewContextType
import com.obrorix.embrace.datamodel.events.ReviewContextTypeSerializer
import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.ReviewStatusTypeSerializer
import kotlinx.serialization.Serializable

/**
 * Context and status go through their named custom serializers instead of the default ones.
 */
@Serializable
data class CreateStressReview(
    val timestamp: Long,
    val duration: Long,
    @Serializable(with = ReviewContextTypeSerializer::class)
    val context: ReviewContextType,
    @Serializable(with = ReviewStatusTypeSerializer::class)
    val status: ReviewStatusType,
    val note: String?,
    val valence: Int
)
