package com.obrorix.embracebluetooth.model

data class FirmwareVersion(val major: UShort, val minor: UShort, val build: UShort) {
    enum class VersionComparisonResult {
        /**
         * The 2 versions described by the 2 objects are the same
         */
        SAME,

        /**
         * This version (i.e. `this` inside the object method) is older than the 1 provided as a param
         */
        OLDER,

        /**
         * This version (i.e. `this` inside the object method) is newer than the 1 provided as a param
         */
        NEWER
    }

    companion object {
        private val FW_VERSION_WITH_SENSOR_PROFILE = FirmwareVersion(
            major = 2u,
            minor = 7u,
            build = 0u,
        )

        /**
         * "v2.7" parses to 2.7.0 and "2.7.1" to 2.7.1. Null is returned only for a wrong number of
         * parts; a non-numeric or out-of-range part throws NumberFormatException.
         */
        operator fun invoke(string: String): FirmwareVersion? {
            // Removes every 'v' and every NUL character, then trims the surrounding whitespace.
            val split = string
                .replace("v", "")
                .replace("\u0000", "")
                .trim()
                .split(".")

            return when (split.size) {
                2 -> FirmwareVersion(
                    split[0].toUShort(),
                    split[1].toUShort(),
                    0u
                )

                3 -> FirmwareVersion(
                    split[0].toUShort(),
                    split[1].toUShort(),
                    split[2].toUShort()
                )

                else -> null
            }
        }
    }

    /**
     * Ordered by major, then minor, then build: comparing 2.7.0 against 2.6.9 gives NEWER.
     */
    fun compare(version: FirmwareVersion): VersionComparisonResult {
        return if (major > version.major) {
            VersionComparisonResult.NEWER
        } else if (major == version.major && minor > version.minor) {
            VersionComparisonResult.NEWER
        } else if (major == version.major && minor == version.minor && build > version.build) {
            VersionComparisonResult.NEWER
        } else if (major == version.major && minor == version.minor && build == version.build) {
            VersionComparisonResult.SAME
        } else {
            VersionComparisonResult.OLDER
        }
    }

    override fun toString(): String {
        return "$major.$minor.$build"
    }

    val isSensorProfileSupported: Boolean
        get() = false
}
