package app.aura.edri.repository.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The daily risk reply as the repository reads it: one item per day, with its details when the
 * day has a result. Same JSON as app.aura.model2.GetAuraEdri.
 */
@Serializable
data class AuraEdriData(
    @SerialName("values")
    val items: List<Item>
) {
    @Serializable
    data class Item(
        val day: String,
        val tz: Int,
        @SerialName("value")
        val details: Details? = null
    )

    @Serializable
    data class Details(
        val runAt: Long,
        val value: Int?,
        val riskLevel: Int?
    )
}
