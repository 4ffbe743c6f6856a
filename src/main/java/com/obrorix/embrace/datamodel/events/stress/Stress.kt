/*
 * A serializable stress event whose effective duration and end time come from its latest review
 * when one exists, otherwise from its own fields. Events sort by that effective timestamp. The
 * trigger type marks an event as detected, and the first review can mark it invalid.
 */
package com.obrorix.embrace.datamodel.events.stress

import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.trigger.EventTrigger
import com.obrorix.embrace.datamodel.events.trigger.EventTriggerSerializer
import com.obrorix.embrace.datamodel.events.trigger.EventTriggerType
import kotlinx.serialization.Serializable

@Serializable
data class Stress(
    val id: Long,
    val userId: Long,
    val timestamp: Long,
    val duration: Long,
    val valence: Int,
    val noise: Int,
    val reviews: List<StressReview>,
    @Serializable(with = EventTriggerSerializer::class)
    val trigger: EventTrigger
) : Comparable<Stress> {

    val durationInSeconds: Int
        get() {
            val review = reviews.lastOrNull()
            // The duration is in milliseconds and integer division truncates it to whole seconds,
            // so 2500 becomes 2.
            return ((review?.duration ?: duration) / 1000).toInt()
        }

    val lastTimestamp: Long
        get() {
            val review = reviews.lastOrNull()
            return review?.timestamp ?: timestamp
        }

    val isDetected: Boolean
        get() = trigger.type != EventTriggerType.manual

    /**
     * Only the first review decides validity; later reviews are not checked here.
     */
    val isValid: Boolean
        get() = reviews.isEmpty() || reviews[0].status != ReviewStatusType.FalsePositive

    override fun compareTo(other: Stress): Int {
        val lastTimestamp = lastTimestamp
        val lastTimestamp1 = other.lastTimestamp
        // Because ordering uses lastTimestamp, a reviewed event sorts by its last review's time,
        // not its original timestamp.
        return if (lastTimestamp < lastTimestamp1) -1 else if (lastTimestamp == lastTimestamp1) 0 else 1
    }
}
