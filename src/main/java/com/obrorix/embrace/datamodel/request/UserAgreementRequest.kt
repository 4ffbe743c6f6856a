/*
 * Serializable payload carrying one Long id as its only field, with no validation.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class UserAgreementRequest(val id : Long)
