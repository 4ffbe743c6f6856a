/*
 * Serializable payload describing a seizure to create: its device trigger, timestamp and duration,
 * plus an optional location and review.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import com.obrorix.embrace.datamodel.events.Location
import com.obrorix.embrace.datamodel.events.seizure.SeizureReview
import com.obrorix.embrace.datamodel.events.trigger.CreateDeviceEventTrigger
import kotlinx.serialization.Serializable

/**
 * Location and review default to null, so decoding accepts input that leaves them out.
 */
@Serializable
data class CreateSeizureAlertSeizure(
    val trigger: CreateDeviceEventTrigger,
    val timestamp: Long,
    val duration: Long,
    val location: Location? = null,
    val review: SeizureReview? = null,
)
