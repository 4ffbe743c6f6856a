/*
 * Immutable serializable payload for creating a seizure record; location and review are optional
 * and default to null when left out.
 */
package com.obrorix.embrace.datamodel.events.seizure

import com.obrorix.embrace.datamodel.events.Location
import kotlinx.serialization.Serializable

@Serializable
data class CreateSeizure(val timestamp: Long,
                         val duration: Long,
                         val location: Location? = null,
                         val review: CreateSeizureReview? = null)
