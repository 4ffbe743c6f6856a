package app.common.data.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The subscription claims of the access token's payload; features() is null when the token
 * carries none.
 */
@Serializable
class Subscription(
    @SerialName("features") private val featureList: Features? = null
) {
    fun features(): Features? = featureList

    @Serializable
    class Features(val items: List<String> = listOf())
}
