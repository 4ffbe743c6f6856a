/*
 * Picks a kill-switch state by comparing the app's version code with a kill-switch version whose
 * leading digits form a yyMMdd date, escalating as more days pass after it.
 */
package app.token

import com.obrorix.android.tool.KillSwitchState
import com.obrorix.common.log.LogMessage
import com.obrorix.common.log.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class KillSwitchManager(private val logger: Logger) {

    private fun parseVersionDate(versionCode: Int): Date? {
        val format = SimpleDateFormat("yyMMdd", Locale.US)
        return try {
            // Integer division drops the last two digits, so 24031501 becomes 240315 before
            // parsing.
            format.parse("${versionCode / 100}")
        } catch (e: ParseException) {
            logger.e(LogMessage(e.message ?: ""))

            null
        }
    }

    fun evaluateKillSwitch(
        versionCode: Int,
        killSwitchVersion: Int,
        graceDays: Int
    ): KillSwitchState {
        // A negative kill-switch version disables the check, and a positive one at or below the
        // current version needs no action.
        if (killSwitchVersion < 0 || (killSwitchVersion >= 1 && versionCode >= killSwitchVersion)) {
            return KillSwitchState.Ok
        }

        val now = Date()

        val versionDate = parseVersionDate(killSwitchVersion) ?: return KillSwitchState.Undefined

        val daysAfterKillSwitch = TimeUnit.DAYS.convert(
            now.time - versionDate.time,
            TimeUnit.MILLISECONDS
        )

        return when {
            // With graceDays 7, 15 days past gives LogoutForceUpdate, 10 gives ForceUpdate, and 7
            // or fewer, including future dates, gives Warning.
            daysAfterKillSwitch > 2 * graceDays -> KillSwitchState.LogoutForceUpdate
            daysAfterKillSwitch > graceDays -> KillSwitchState.ForceUpdate
            else -> KillSwitchState.Warning
        }
    }
}
