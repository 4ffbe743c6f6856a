/*
 * Models one stress review as a serializable immutable value, with context and status encoded by
 * their named serializers rather than the plugin default.
 */
package com.obrorix.embrace.datamodel.events.stress

import com.obrorix.embrace.datamodel.events.ReviewContextType
import com.obrorix.embrace.datamodel.events.ReviewContextTypeSerializer
import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.ReviewStatusTypeSerializer
import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so decoding requires all eleven keys; note, the only nullable
 * field, may be null but must still be present.
 */
@Serializable
data class StressReview(
    val id: Long,
    val createdByUserId: Long,
    val timestamp: Long,
    val duration: Long,
    @Serializable(with = ReviewContextTypeSerializer::class)
    val context: ReviewContextType,
    @Serializable(with = ReviewStatusTypeSerializer::class)
    val status: ReviewStatusType,
    val note: String?,
    val valence: Int,
    val createdAt: Long,
)
