/*
 * Carries the data for creating a seizure review: a timestamp, a duration, a context, a status and
 * a free-text note, as a kotlinx.serialization data class.
 */
package com.obrorix.embrace.datamodel.events.seizure

import com.obrorix.embrace.datamodel.events.ReviewContextType
import com.obrorix.embrace.datamodel.events.ReviewContextTypeSerializer
import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.ReviewStatusTypeSerializer
import kotlinx.serialization.Serializable

/**
 * Context and status are encoded through the named custom serializers rather than their types'
 * defaults, while the other fields use the built-in Long and String encoding.
 */
@Serializable
data class CreateSeizureReview(
    val timestamp: Long,
    val duration: Long,
    @Serializable(with = ReviewContextTypeSerializer::class)
    val context: ReviewContextType,
    @Serializable(with = ReviewStatusTypeSerializer::class)
    val status: ReviewStatusType,
    val note: String
)
