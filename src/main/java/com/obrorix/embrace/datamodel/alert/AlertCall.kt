/*
 * Serializable record of one call alert, holding its phone, status, acknowledgement flag, call
 * duration and attempt count.
 */
package com.obrorix.embrace.datamodel.alert

import app.serialization.DateSerializer
import java.util.Date

/**
 * Both timestamps may be null and are encoded through DateSerializer.
 */
@kotlinx.serialization.Serializable
data class AlertCall(
    val id: Long,
    val alias: String,
    val phone: String,
    val status: String,
    val ack: Boolean,
    val callDuration: Int,
    val attempt: Int,
    @kotlinx.serialization.Serializable(DateSerializer::class)
    val createdAt: Date?,
    @kotlinx.serialization.Serializable(DateSerializer::class)
    val updatedAt: Date?
)
