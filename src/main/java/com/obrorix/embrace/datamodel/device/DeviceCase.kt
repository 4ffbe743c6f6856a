/*
 * Read-only serializable case record held by Device; every field has a default, id being 0.
 */
package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCase(
    val id: Long = 0,
    val code: String? = null,
    val color: String? = null,
)
