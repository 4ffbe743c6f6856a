/*
 * Serializable login payload holding the email and password as plain strings.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val email : String, val password : String) {
}
