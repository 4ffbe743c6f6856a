/*
 * Runs the usage and raldenix service clients against a RemoteFixture under Robolectric, then
 * checks what the fixture's server received and what the local repositories hold. Each test first
 * logs in through the fixture to get a user id. The usage service is built once per test instance
 * with the fixture's authTokenManager, so every call in a test shares that token state.
 */
package com.obrorix.usage.usecase

import android.app.Application
import app.healthmonitor.logic.TimezoneAgent
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.raldenix.data.model.Raldenix
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.remote.RaldenixServiceFactory
import com.obrorix.usage.data.local.AppUsageRepository
import com.obrorix.usage.data.local.DevicePairingRepository
import com.obrorix.usage.data.local.SettingsFactory
import com.obrorix.usage.data.local.TimezoneRepository
import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.remote.UsageServiceFactory
import io.ktor.client.features.ClientRequestException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsageSyncTest {
    private val remote = RemoteFixture()
    private val usageService = UsageServiceFactory().getService("https://api.vendor.example/usage-service", remote.authTokenManager)

    init {
        // Runs in the constructor, so it has happened before any test body builds a repository.
        SettingsFactory.createFactory(remote.context)
    }

    /**
     * Closes the fixture after each test.
     */
    @After
    fun tearDown() = remote.close()

    /**
     * Every field but the version is fixed, so two calls with the same version build usages with
     * identical content.
     */
    private fun appUsage(version: String) =
        AppUsage(null, 1_765_000_000_000, "android", "35", "1.0", version, "com.obrorix.healthmonitor", emptyMap())

    private fun pairing(serial: String, start: Long) =
        DevicePairing(null, start, "obrorix", "wristband", serial, "2.4.0", emptyMap())

    @Test
    fun appUsageDevicePairingAndTimezoneArePostedOnce() = runBlocking {
        val userId = remote.loggedIn()
        val apps = SaveAppUsagePeriod(AppUsageRepository(), usageService)

        val appId = apps.storeAndSync(userId, appUsage("3.3.7"))
        assertNotNull(appId)
        // Already synced: the stored id is returned without posting again.
        assertEquals(appId, apps.storeAndSync(userId, appUsage("3.3.7")))
        // A different version counts as new data: it gets a new id and a second post, which leaves
        // 2 entries under the user's apps key.
        assertNotEquals(appId, apps.storeAndSync(userId, appUsage("3.3.8")))
        assertEquals(2, remote.server.usage["$userId/apps"]!!.size)

        val pairings = SaveDevicePairing(DevicePairingRepository(), usageService)
        // SN-B is stored first but starts later (2 000 against 1 000), so the assertions below
        // only pass if the first pairing is chosen by start time rather than by insertion order.
        pairings.storeAndSync(userId, pairing("SN-B", 2_000))
        val firstId = pairings.storeAndSync(userId, pairing("SN-A", 1_000))
        val first = RetrieveDevicePairing(DevicePairingRepository(), usageService).getFirstPairing(userId, 0)
        assertEquals(firstId, first?.id)
        assertEquals("SN-A", first?.deviceSerialNumber)

        // A fixed timestamp with a no-op updateTime gives the TimezoneAgent a stable time to work
        // with.
        val clock = object : TimestampAgent {
            override val timestampInMillis = 1_765_000_000_000
            override suspend fun updateTime() {}
        }
        TimezoneAgent(SaveUserTimezone(TimezoneRepository(), usageService), remote.storage, clock).checkTimezone()
        // single() fails if the timezone was posted zero times or more than once.
        val posted = remote.server.usage["$userId/timezones"]!!.single()
        assertEquals(ZoneId.systemDefault().id, posted["timezone"]!!.jsonPrimitive.content)
        // The locally stored timezone carries the id the server assigned.
        assertEquals(posted["id"]!!.jsonPrimitive.content, TimezoneRepository().getLatestForUserId(userId)?.id)
    }

    @Test
    fun expiredTokenFailsTheCallAndRefreshesForTheNext() = runBlocking {
        val userId = remote.loggedIn()
        val oldToken = remote.authTokenManager.getAuthToken()
        // Moves the server clock forward by 2 * 3600, which this test expects to make the held
        // token expire.
        remote.server.advanceClock(2 * 3600)

        // assertThrows takes a plain lambda, so the suspending call needs its own runBlocking.
        val refused = assertThrows(ClientRequestException::class.java) {
            runBlocking { usageService.postAppUsagePeriod(userId, appUsage("3.3.7")) }
        }
        assertEquals(401, refused.response.status.value)
        // The failed call alone has already replaced the token, without any retry, so the next
        // call succeeds.
        assertNotEquals(oldToken, remote.authTokenManager.getAuthToken())
        assertNotNull(usageService.postAppUsagePeriod(userId, appUsage("3.3.7")).id)
    }

    @Test
    fun biomarkersArePutOnceAndReadBackByRange() = runBlocking {
        val userId = remote.loggedIn()
        val service = RaldenixServiceFactory().getService("https://api.raldenix.example/raldenix-service", remote.authTokenManager)
        // There are three samples: temperature at 1 000 and 2 000, and heart rate at 1 000 and 9
        // 000.
        val samples = Raldenix("device-1", "app-1", "SN-0042", listOf(
            VelmemexInstant(1_000, temperature = 33.5f, heartRate = 61.2f),
            VelmemexInstant(2_000, temperature = 33.7f),
            VelmemexInstant(9_000, heartRate = 70f),
        ))

        assertTrue(service.putRaldenixForUser(userId, samples))
        // The same samples again conflict, which counts as stored.
        assertTrue(service.putRaldenixForUser(userId, samples))

        // The range 0 to 5 000 leaves out the 9 000 sample. Both temperatures come back, but only
        // the first heart rate, and 61.2f is read back as 61.
        val read = service.getRaldenixByUser(userId, 0, 5_000)
        assertEquals(listOf(33.5f, 33.7f), read.temperature.values)
        assertEquals(listOf(61), read.heartRate.values)
    }
}
