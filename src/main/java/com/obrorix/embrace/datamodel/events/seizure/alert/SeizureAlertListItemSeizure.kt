/*
 * Seizure summary for a list entry; latestUserReview defaults to null, so decoded input may leave
 * it out.
 */
package com.obrorix.embrace.datamodel.events.seizure.alert

import com.obrorix.embrace.datamodel.events.seizure.SeizureReview
import kotlinx.serialization.Serializable

@Serializable
data class SeizureAlertListItemSeizure (
    val id: Long,
    val timestamp: Long,
    val latestUserReview: SeizureReview? = null
)
