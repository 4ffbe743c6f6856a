/*
 * Builds an EnrollmentRecord for the signed-in user by combining claims decoded from the auth
 * token with an enrollment object cached in AppStorage. getEnrollment reads the cache first and,
 * on a miss, calls fetchAndPersistEnrollment. That method asks EmbraceApi using the stored user id
 * and token, writes the result to storage, and reports server failures to ConnectivityMonitor.
 */
package enrollment.model

import app.healthmonitor.logic.getResult

import com.obrorix.android.tool.TokenManager
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.datamodel.research.Enrollment
import com.obrorix.healthmonitor.logic.Resource
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.logic.enrollment.TokenPayload
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.Base64Decoder
import com.obrorix.healthmonitor.utils.ConnectivityMonitor

import kotlinx.serialization.json.Json

import java.time.Instant

class EnrollmentAgentImpl(
    private val tokenManager: TokenManager,
    private val embraceApi: EmbraceApi,
    private val connectivityMonitor: ConnectivityMonitor,
    private val appStorage: AppStorage,
    private val base64Decoder: Base64Decoder
) : EnrollmentAgent {

    /**
     * Takes the second dot-separated segment, Base64-decodes it and parses the JSON into
     * TokenPayload; a token with no dot fails with an index exception at jwt[1], and malformed
     * JSON throws from the decoder.
     */
    private fun parseTokenPayload(token: String): TokenPayload {
        val jwt = token.dropWhile { it in "Bearer " }.split(".")

        // take the second element, JWT payload
        val jwtPayload = jwt[1]

        val jsonPayload = base64Decoder.decode(jwtPayload)
        return Json.decodeFromString(TokenPayload.serializer(), jsonPayload)
    }

    /**
     * Returns true only when the server returned data and it was saved; a missing user id or
     * token, an ERROR status or null data all yield false and leave the stored enrollment
     * unchanged.
     */
    override suspend fun fetchAndPersistEnrollment(): Boolean {
        val userId = appStorage.userId ?: return false
        val token = appStorage.token ?: return false

        val enrollmentResult: Resource<Enrollment> = getResult {
            embraceApi.getEnrollment(token, userId)
        }
        if (enrollmentResult.status == Resource.Status.ERROR) {
            LoggerUtils.logError("Unable to retrieve User Enrollment")
            // Only status codes of 500 and up flag the server as down, so a 503 notifies
            // ConnectivityMonitor while a 404 only logs.
            enrollmentResult.error?.let { error ->
               if (error.code >= 500) {
                   //this is an enrollment problem in the server
                   connectivityMonitor.notifyServerDown()
               }
            }
            return false
        }
        val enrollment = enrollmentResult.data
        return if (enrollment != null) {
            appStorage.enrollment = enrollment
            true
        } else {
            false
        }
    }

    //the enrollment may not be populated in storage yet
    override suspend fun getEnrollment(): EnrollmentRecord {
        // extract the payload claims from the token
        val token = tokenManager.getToken()
        check(token != null) { "Token is null while getting Enrollment" }
        val tokenPayload = parseTokenPayload(token)

        // extract research field
        val researchField = tokenPayload.payload.research
        // Checked before the storage lookup, so a token without research claims fails without any
        // network call.
        checkNotNull(researchField) { "Research field of token is null for a logged user" }

        var enrollment = appStorage.enrollment
        // The boolean from the fetch is ignored; storage is re-read instead, so a failed or empty
        // fetch ends in the exception below.
        if (enrollment == null) {
            //try to fetch the enrollment from server
            fetchAndPersistEnrollment()
            //and try to read again from storage
            enrollment = appStorage.enrollment
        }
        if (enrollment == null) {
            throw IllegalStateException("Unable to get Enrollment from remote service")
        }

        // Numeric ids come from string claims via toLong, which throws NumberFormatException on
        // non-numeric values; stored dates are read as epoch milliseconds, and missing start or
        // end dates stay null.
        return EnrollmentRecord(
            userId = tokenPayload.payload.userId.toLong(),
            userInternalId = researchField.enrollmentInternalId,
            organizationId = researchField.organizationId.toLong(),
            organizationInternalId = researchField.organizationInternalId,
            studyId = researchField.studyId.toLong(),
            studyInternalId = researchField.studyInternalId,
            siteId = researchField.siteId.toLong(),
            siteInternalId = researchField.siteInternalId,
            createdDate = Instant.ofEpochMilli(enrollment.createdAt.time),
            startDate = enrollment.startedAt?.let { Instant.ofEpochMilli(it.time) },
            endDate = enrollment.endedAt?.let { Instant.ofEpochMilli(it.time) }
        )
    }
}
