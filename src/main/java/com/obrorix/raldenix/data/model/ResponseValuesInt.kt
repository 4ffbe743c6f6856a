/*
 * Serializable ResponseValues subclass pairing an Int value list with Long from and to fields.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResponseValuesInt(
    override val from: Long,
    override val to: Long,
    override val values: List<Int>,
) : ResponseValues<Int>()
