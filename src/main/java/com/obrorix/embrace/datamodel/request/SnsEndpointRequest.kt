/*
 * Serializable payload wrapping a single endpointArn string, with no other fields or checks.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class SnsEndpointRequest(val endpointArn: String)
