/*
 * Serializable hardware revision record; every field has a default, so missing keys decode as zero
 * or null.
 */
package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

@Serializable
data class HardwareRevision(
    val id: Long = 0,
    val assemblyMajorVersion: Int = 0,
    val assemblyMinorVersion: Int = 0,
    val pcbCode: Int = 0,
    val description: String? = null,
)
