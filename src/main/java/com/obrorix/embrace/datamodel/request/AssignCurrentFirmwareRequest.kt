/*
 * Serializable request that carries a single firmware id as a Long.
 */
package com.obrorix.embrace.datamodel.request

import kotlinx.serialization.Serializable

@Serializable
data class AssignCurrentFirmwareRequest(
    val firmwareId: Long
)
