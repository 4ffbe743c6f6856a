/*
 * Serializable metadata holding EDA parameters, so kotlinx serialization needs a serializer for
 * EDAParameters too.
 */
package com.obrorix.healthmonitor.logic.device.plus

import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import kotlinx.serialization.Serializable

@Serializable
data class ZipMetadata(
    val edaParameters: EDAParameters,
)
