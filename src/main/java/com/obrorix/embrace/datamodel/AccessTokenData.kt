/*
 * Serializable token pair; either field may be absent, and then defaults to null.
 */
package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class AccessTokenData(
    val accessToken: String? = null,
    val refreshToken: String? = null,
)
