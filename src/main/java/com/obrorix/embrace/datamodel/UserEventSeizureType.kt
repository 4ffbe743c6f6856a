/*
 * Serializable seizure type record; defaults let decoding succeed when id, name or description is
 * absent.
 */
package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class UserEventSeizureType(
    val id: Long = 0,
    val name: String? = null,
    val description: String? = null,
)
