/*
 * Bundles characterization and calibration with a byte array, and uses that array alone for
 * equality and hashing.
 */
package com.obrorix.embracebluetooth.embraceplus

import kotlinx.serialization.Serializable

@Serializable
data class EDAParameters(
    val characterization: EDACharacterization,
    val calibration: EDACalibration,
    val originalBytes: ByteArray
) {
    /**
     * Compares only the byte contents, so instances with equal bytes but different fields are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as EDAParameters

        return originalBytes.contentEquals(other.originalBytes)
    }

    /**
     * Hashes the same bytes equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        return originalBytes.contentHashCode()
    }
}
