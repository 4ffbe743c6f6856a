package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

/**
 * Payload of a successful login: the access token, the refresh token and the account.
 */
@Serializable
data class LoginData(
    val token: String? = null,
    val refreshToken: String? = null,
    val user: User? = null,
)
