/*
 * Serializable message alert record, shaped like AlertCall but without the acknowledgement and
 * duration fields.
 */
package com.obrorix.embrace.datamodel.alert

import app.serialization.DateSerializer
import java.util.Date

/**
 * Both timestamps are nullable and encoded through DateSerializer.
 */
@kotlinx.serialization.Serializable
data class AlertMessage(
    val id: Long,
    val alias: String,
    val phone: String,
    val status: String,
    val attempt: Int,
    @kotlinx.serialization.Serializable(DateSerializer::class)
    val createdAt: Date?,
    @kotlinx.serialization.Serializable(DateSerializer::class)
    val updatedAt: Date?
)
