package com.obrorix.healthmonitor.logic.enrollment

import enrollment.model.EnrollmentRecord

/**
 * Contract for loading and persisting the user's enrollment
 */
interface EnrollmentAgent {
    /**
     * @return current saved enrollmentRecord
     */
    suspend fun getEnrollment(): EnrollmentRecord

    /**
     * fetches the enrollment data and persists it
     *
     * @return BOOL indicating if the process had success or failed
     */
    suspend fun fetchAndPersistEnrollment(): Boolean
}
