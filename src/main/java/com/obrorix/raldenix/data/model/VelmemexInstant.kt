/*
 * Holds one timestamped set of readings. Every measurement is nullable and defaults to null, so
 * decoding still succeeds when a payload leaves that field out.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In serialized form, respirationRate is read and written under the key respiratoryRate rather
 * than its property name.
 */
@Serializable
data class VelmemexInstant(
    val timestamp: Long,
    val temperature: Float? = null,
    val heartRate: Float? = null,
    val deviceCompliance: Int? = null,
    val ppgQuality: Int? = null,
    @SerialName("respiratoryRate")
    val respirationRate: Float? = null,
    val edaScl: Float? = null,
    val stdAccelerometers: Float? = null,
    val activityCounts: Int? = null,
    val hrv: Float? = null,
    val synchronized: Boolean? = null
)
