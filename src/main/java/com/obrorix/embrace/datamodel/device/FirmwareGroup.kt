/*
 * Serializable firmware group whose name prefixes Firmware.version; a null name prints as "null".
 */
package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareGroup(
        val id: Long = 0,

        val name: String? = null,

        val description: String? = null
)
