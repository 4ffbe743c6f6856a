/*
 * Serializable data class holding a Float list as its ListValues values.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListValuesFloat(
    override val values: List<Float>,
) : ListValues<Float>()
