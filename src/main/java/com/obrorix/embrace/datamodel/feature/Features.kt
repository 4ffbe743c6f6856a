/*
 * Serializable wrapper that holds a list of feature strings as one object.
 */
package com.obrorix.embrace.datamodel.feature

import kotlinx.serialization.Serializable

@Serializable
data class Features(
    val features: List<String>
)
