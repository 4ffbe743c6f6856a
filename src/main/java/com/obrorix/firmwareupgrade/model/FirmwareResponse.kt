/*
 * Serializable wrapper around a firmware image held as raw bytes, with equality and hashing based
 * on the array's contents rather than its identity.
 */
package com.obrorix.firmwareupgrade.model

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareResponse(
    val firmwareImage: ByteArray
) {
    // Arrays need content-based comparison instead of reference equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as FirmwareResponse

        if (!firmwareImage.contentEquals(other.firmwareImage)) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals, so two responses holding equal bytes also give equal hash codes.
        return firmwareImage.contentHashCode()
    }
}
