/*
 * Seeds three daily risk entries, out of day order, for a logged-in user and asks the real service
 * for one week. The entry before that week is left out, the other two come back ordered by day,
 * and a missing risk level comes back as null.
 */
package app.pelnelix.remote

import android.app.Application
import com.obrorix.healthmonitor.host.RemoteFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraEdriServiceTest {
    private val remote = RemoteFixture()

    @After
    fun tearDown() = remote.close()

    @Test
    fun dailyRiskHistoryIsFetchedForTheAskedDays() = runBlocking {
        val userId = remote.loggedIn()
        remote.server.setDailyRisk(userId, "2026-11-30", 10, 0)
        remote.server.setDailyRisk(userId, "2026-12-03", 80, 3)
        remote.server.setDailyRisk(userId, "2026-12-01", 40, null)
        val service = AuraEdriServiceFactory().create("https://api.raldenix.example/raldenix-service", remote.authTokenManager)

        // The two day strings bound the range asked for; the day before the start is not returned.
        val history = service.getAuraEdriByUser(userId, "2026-12-01", "2026-12-07", 60)

        assertEquals(listOf("2026-12-01", "2026-12-03"), history.values.map { it.day })
        assertEquals(listOf(40, 80), history.values.map { it.value?.value })
        assertEquals(listOf(null, 3), history.values.map { it.value?.riskLevel })
    }
}
