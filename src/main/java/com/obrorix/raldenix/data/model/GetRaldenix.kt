/*
 * Serializable record holding a from/to span plus temperature and heartRate value series.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GetRaldenix(
    val from: Long,
    val to: Long,
    val temperature: ListValuesFloat,
    val heartRate: ListValuesInt
)
