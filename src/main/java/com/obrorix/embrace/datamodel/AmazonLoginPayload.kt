/*
 * Serializable payload of a token and identityId, both required and non-null.
 */
package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class AmazonLoginPayload(val token: String, val identityId: String)
