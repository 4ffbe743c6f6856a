package app.aura.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Json envelope of AURA EDRI data.
 * @param fromDay First day
 * @param toDay Last day
 * @param tz Timezone
 * @param values List of [AuraEdriItem]
 */
@Serializable
@SerialName("com.obrorix.aura.data.model.GetAuraEdri")
data class GetAuraEdri(
    val fromDay: String,
    val toDay: String,
    val tz: Int,
    val values: List<AuraEdriItem>
)
