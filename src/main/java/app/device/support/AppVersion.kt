/*
 * Holds a major.minor version with optional patch and build, and compares versions by all four
 * fields.
 */
package app.device.support

class AppVersion(
    val major: Int,
    val minor: Int,
    val patch: Int? = null,
    val build: Int? = null
) {

    /**
     * A missing patch prints as 0 and a missing build is left out: (1, 2) gives "1.2.0", (1, 2, 3,
     * 45) gives "1.2.3 (45)".
     */
    override fun toString() =
        "$major.$minor.${patch ?: '0'}${build?.let { " ($build)" } ?: ""}"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersion) return false

        if (major != other.major) return false
        if (minor != other.minor) return false
        // A null patch and a patch of 0 are unequal here, though both print as 0.
        if (patch != other.patch) return false
        if (build != other.build) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + (patch?.hashCode() ?: 0)
        result = 31 * result + (build?.hashCode() ?: 0)
        return result
    }
}
