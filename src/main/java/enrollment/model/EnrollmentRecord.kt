/*
 * Holds an immutable snapshot of one user's enrollment. It pairs each numeric id from the token
 * claims with its internal string id, alongside the enrollment's created, start and end instants,
 * where start and end may be null.
 */
package enrollment.model

import java.time.Instant

data class EnrollmentRecord(
    val userId: Long,
    val userInternalId: String,
    val organizationId: Long,
    val organizationInternalId: String,
    val studyId: Long,
    val studyInternalId: String,
    val siteId: Long,
    val siteInternalId: String,
    val createdDate: Instant,
    val startDate: Instant?,
    val endDate: Instant?
) {
    /**
     * Labels the output as Enrollment( rather than the class name, and prints null dates as null.
     */
    override fun toString(): String {
        return "Enrollment(" +
                "userId=$userId, " +
                "userInternalId=$userInternalId, " +
                "organizationId=$organizationId, " +
                "organizationInternalId=$organizationInternalId, " +
                "studyId=$studyId, " +
                "studyInternalId=$studyInternalId, " +
                "siteId=$siteId, " +
                "siteInternalId=$siteInternalId, " +
                "createdDate=$createdDate, " +
                "startDate=$startDate, " +
                "endDate=$endDate" +
                ")"
    }
}
