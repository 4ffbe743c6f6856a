package app.aura.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Json model of AURA EDRI data for a specific day.
 * @param runAt Timestamp
 * @param value Value of AURA EDRI data
 * @param riskLevel Risk level
 */
@Serializable
@SerialName("com.obrorix.aura.data.model.AuraEdriValue")
data class AuraEdriValue(
    val runAt: Long,
    val value: Int,
    val riskLevel: Int?,
)
