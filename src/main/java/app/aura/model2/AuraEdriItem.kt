package app.aura.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Json model of a single element of AURA EDRI data for a specific day.
 * @param day Day of the element
 * @param tz Timezone
 * @param value Value of AURA EDRI data
 */
@Serializable
@SerialName("com.obrorix.aura.data.model.AuraEdriItem")
data class AuraEdriItem(
    val day: String,
    val tz: Int,
    val value: AuraEdriValue? = null,
)
