/*
 * Wraps one Location, so a seizure patch serializes as an object with a single location field.
 */
package com.obrorix.embrace.datamodel.events.seizure

import com.obrorix.embrace.datamodel.events.Location
import kotlinx.serialization.Serializable

@Serializable
data class PatchSeizure(
    val location: Location
)
