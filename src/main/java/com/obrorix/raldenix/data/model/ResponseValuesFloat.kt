/*
 * Serializable ResponseValues subclass pairing a Float value list with Long from and to fields.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResponseValuesFloat(
    override val from: Long,
    override val to: Long,
    override val values: List<Float>,
) : ResponseValues<Float>()
