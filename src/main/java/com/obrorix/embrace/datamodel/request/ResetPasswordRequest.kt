/*
 * Serializable payload whose only field is the account email for a password reset.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val email: String
) {

}
