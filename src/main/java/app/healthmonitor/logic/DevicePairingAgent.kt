/*
 * Finds when the user's device was first paired since their enrollment began, and returns it as a
 * UTC LocalDateTime. It passes the enrollment start in epoch milliseconds to the pairing lookup.
 * It returns null when the enrollment has no start date, when no pairing is found, or when the
 * lookup throws, which is logged.
 */
package app.healthmonitor.logic

import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.usage.usecase.RetrieveDevicePairing
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

class DevicePairingAgent(
    private val retrieveDevicePairing: RetrieveDevicePairing,
    private val enrollmentAgent: EnrollmentAgent,
) {

    suspend fun getFirstParingDate(): LocalDateTime? {
        val enrollment = enrollmentAgent.getEnrollment()

        val userId = enrollment.userId
        val enrollmentStart = enrollment.startDate ?: return null

        val devicePairing =
            try {
                retrieveDevicePairing.getFirstPairing(userId, enrollmentStart.toEpochMilli())
            } catch (t: Exception) {
                LoggerUtils.logException(t)
                return null
            }

        // The pairing start is read as epoch millis in UTC with no offset, so a timestampStart of
        // 0 becomes 1970-01-01T00:00.
        return devicePairing?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it.timestampStart), ZoneId.of("UTC")).toLocalDateTime() }
    }
}
