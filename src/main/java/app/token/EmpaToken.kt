/*
 * Serializable token record whose serialized names map exp, iat and iss to expiry, issue time and
 * issuer; only the payload lacks a default.
 */
package app.token

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.obrorix.android.tool.EmpaToken")
data class EmpaToken(
    @SerialName("PAYLOAD") val payload: EmpaTokenPayload,
    val userVersion: Long = 0,
    val tokenType: String = "",
    @SerialName("exp") val expiresAt: Long = 0,
    @SerialName("iat") val issuedAt: Long = 0,
    @SerialName("iss") val issuer: String = ""
)
