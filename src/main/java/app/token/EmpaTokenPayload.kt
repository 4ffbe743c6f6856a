/*
 * Serializable token payload where only userId is required; scopes is read from the key scopes.v1.
 */
package app.token

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.obrorix.android.tool.EmpaTokenPayload")
data class EmpaTokenPayload(
    val userId: Long,
    val roles: List<String> = emptyList(),
    @SerialName("scopes.v1") val scopes: List<String> = emptyList()
)
