/*
 * Serializable data class holding an Int list as its ListValues values.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListValuesInt(
    override val values: List<Int>,
) : ListValues<Int>()
