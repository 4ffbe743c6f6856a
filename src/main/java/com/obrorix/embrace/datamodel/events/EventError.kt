/*
 * Groups optional error messages: one generic and one per event category.
 */
package com.obrorix.embrace.datamodel.events

import kotlinx.serialization.Serializable

/**
 * Any field missing from decoded input stays null.
 */
@Serializable
data class EventError(
    val genericError: EventErrorMessage? = null,
    val medicinesError: EventErrorMessage? = null,
    val seizuresError: EventErrorMessage? = null,
    val restError: EventErrorMessage? = null,
    val activitiesError: EventErrorMessage? = null
)
