/*
 * Serializable request that carries an email string together with a password string.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class ChangeEmailRequest(
    val email: String,
    val password: String
)
