/*
 * Holds one alert record tied to a user, serialized with kotlinx.serialization, where the seizure
 * alert reason and the nullable creation date go through custom serializers.
 */
package com.obrorix.embrace.datamodel.alert

import com.obrorix.embrace.datamodel.events.seizure.SeizureAlertReasons
import com.obrorix.embrace.datamodel.events.seizure.SeizureAlertReasonsSerializer
import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Only reason and createdAt name their own serializers; id and userId use the built-in Long
 * encoding.
 */
@Serializable
data class AlertStatus(
    val id: Long,
    val userId: Long,
    @Serializable(with = SeizureAlertReasonsSerializer::class)
    val reason: SeizureAlertReasons,
    @Serializable(with = DateSerializer::class)
    val createdAt: Date?,
)
