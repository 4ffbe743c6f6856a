/*
 * Holds four identifiers for a user's enrollment.
 */
package app.session

/**
 * All four fields are required non-null strings, and equality covers all four.
 */
data class Enrollment2(val userId: String, val siteId: String, val studyId: String, val organizationId: String) {
    /**
     * The companion is empty, so extension functions can be declared on Enrollment2 itself.
     */
    companion object
}
