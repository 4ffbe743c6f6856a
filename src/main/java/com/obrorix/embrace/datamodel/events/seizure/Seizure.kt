/*
 * Holds one recorded seizure, serializable, whose derived properties prefer its reviews over its
 * own fields. The last review supplies the duration and latest timestamp, and only the first
 * review decides validity, so list order matters. Sorting uses the latest timestamp.
 */
package com.obrorix.embrace.datamodel.events.seizure

import com.obrorix.embrace.datamodel.events.Location
import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.trigger.EventTrigger
import com.obrorix.embrace.datamodel.events.trigger.EventTriggerSerializer
import com.obrorix.embrace.datamodel.events.trigger.EventTriggerType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Seizure(
  val id: Long,
  val userId: Long,
  val timestamp: Long,
  val duration: Long,
  val location: Location? = null,
  val reviews: List<SeizureReview>,
  @Serializable(with = EventTriggerSerializer::class )
  val trigger: EventTrigger
) : Comparable<Seizure> {

  /**
   * Duration in seconds of the last review, or of this seizure when there are no reviews.
   */
  @Transient
  val durationInSeconds: Int
    get() {
      val durationMs = reviews.lastOrNull()?.duration ?: duration
      // Integer division truncates toward zero, so 2500 ms gives 2 seconds.
      return (durationMs / 1000).toInt()
    }

  @Transient
  val lastTimestamp: Long
    get() {
      return reviews.lastOrNull()?.timestamp ?: timestamp
    }

  @Transient
  val isDetected: Boolean
    get() {
      return trigger.type != EventTriggerType.manual
    }

  @Transient
  val isValid: Boolean
    get() {
      // A FalsePositive status on any review after the first does not make the seizure invalid.
      return reviews.isEmpty() || (reviews.first().status != ReviewStatusType.FalsePositive)
    }

  override fun compareTo(other: Seizure): Int {
    val thisTimestamp = this.lastTimestamp
    val thatTimestamp = other.lastTimestamp
    return when {
      thisTimestamp < thatTimestamp -> -1
      // Seizures with equal latest timestamps compare as 0 even when their ids differ.
      thisTimestamp == thatTimestamp -> 0
      else -> 1
    }
  }
}
