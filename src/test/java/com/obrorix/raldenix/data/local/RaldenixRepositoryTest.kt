/*
 * Exercises RaldenixRepository against a real database driver created on a Robolectric Context,
 * together with SaveVelmemex built on top of it. Before each test the driver is created and then a
 * fresh repository is built. Tests store VelmemexInstant rows and read them back through the
 * repository's queries: medians, usage time, sync counts, batches by serial, marking, pruning and
 * the last-upload table. The last test goes through RemoteFixture's server to show synchronize
 * uploading all rows and then pruning locally.
 */
package com.obrorix.raldenix.data.local

import android.app.Application
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.model.GetRaldenix
import com.obrorix.raldenix.data.model.Raldenix
import com.obrorix.raldenix.data.model.VelmemexType
import com.obrorix.raldenix.data.remote.RaldenixService
import com.obrorix.raldenix.data.remote.RaldenixServiceFactory
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.raldenix.usecase.SaveVelmemex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// the databases need a Context only, not the app's start
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RaldenixRepositoryTest {

    /**
     * User 8 is used once, to show that another user's rows stay out of every result for this
     * user.
     */
    private val user = 7L
    // inside the Boundaries window (2020-03-09 to 2023-11-14)
    private val start = 1_650_000_000_000L
    private lateinit var repository: RaldenixRepository

    @Before
    fun openDatabase() {
        RaldenixDatabaseDriver.createDriver(RuntimeEnvironment.getApplication())
        repository = RaldenixRepository()
    }

    /**
     * Each sample sits minute minutes after start. Only heart rate, temperature and compliance
     * vary, and the other fields are fixed.
     */
    private fun sample(minute: Int, heartRate: Float?, temperature: Float?, compliance: Int?) = VelmemexInstant(
        timestamp = start + minute * 60_000L,
        temperature = temperature,
        heartRate = heartRate,
        deviceCompliance = compliance,
        ppgQuality = 90,
        respirationRate = 14.5f,
        edaScl = 0.25f,
        stdAccelerometers = 0.01f,
        activityCounts = 3,
        hrv = 42f
    )

    private fun store(instant: VelmemexInstant, serial: String = "SN-1") =
        repository.storeVelmemex(user, "app-1", "dev-1", serial, instant)

    @Test
    fun samplesGiveMediansUsageTimeAndUnsyncedBatches() {
        assertTrue(store(sample(0, 60f, 36.0f, 100)))
        assertTrue(store(sample(1, 80f, 36.4f, 90)))
        assertTrue(store(sample(2, 70f, 36.2f, 76)))
        assertTrue(store(sample(3, 75f, 37.0f, 100)))
        // compliance 75 or lower and null heart rates stay out of the medians
        assertTrue(store(sample(4, 200f, 40.0f, 75)))
        assertTrue(store(sample(5, null, null, 100)))
        assertTrue(repository.storeVelmemex(8L, "app-1", "dev-1", "SN-1", sample(6, 30f, 30f, 100)))

        // Minutes 0 to 3 count. Heart rates 60, 70, 75 and 80 give 72.5, returned as 72, and
        // temperatures 36.0, 36.2, 36.4 and 37.0 give 36.3.
        assertEquals(72, repository.heartRateMedianFromTimestamp(user, start))
        assertEquals(36.3f, repository.temperatureMedianFromTimestamp(user, start), 1e-4f)
        // From minute 1 the rates are 70, 75 and 80, so the median is 75. From minute 10 there are
        // no samples and -1 comes back.
        assertEquals(75, repository.heartRateMedianFromTimestamp(user, start + 60_000L))
        assertEquals(-1, repository.heartRateMedianFromTimestamp(user, start + 10 * 60_000L))
        // 5.41 equals (100 + 90 + 76 + 100 + 75 + 100) / 100, the compliance of all six of user
        // 7's samples. Usage time therefore includes the samples the medians leave out.
        assertEquals(5.41f, repository.totalUsageTimeSince(user, start), 1e-4f)
        assertEquals(0f, repository.totalUsageTimeSince(user, start + 10 * 60_000L), 0f)

        repeat(25) { store(sample(10 + it, 65f, 36f, 100), serial = "SN-2") }
        // 6 SN-1 rows plus 25 SN-2 rows; user 8's row is not counted.
        assertEquals(31L, repository.countItemsToSync(user))
        val batches = repository.getAllVelmemexForUser(user, synchronized = false)
        // Batches are split by serial and hold at most 20 values: 6 for SN-1, then the 25 SN-2
        // rows as 20 and 5.
        assertEquals(listOf(6, 20, 5), batches.map { it.values.size })
        assertEquals(listOf("SN-1", "SN-2", "SN-2"), batches.map { it.serialNumber })
        val first = batches[0].values[0]
        // Values come back equal to what was stored, with synchronized false.
        assertEquals(sample(0, 60f, 36.0f, 100).copy(synchronized = false), first)
    }

    @Test
    fun syncMarkingPruningAndReplaceByTimestamp() {
        (0 until 5).forEach { store(sample(it, 60f + it, 36f, 100)) }
        assertNull(repository.getMostRecentSynchronizedVelmemex(user))

        // All five rows share one serial, so they come back as one batch.
        val unsynced = repository.getAllVelmemexForUser(user, synchronized = false).single()
        // Marking the first three minutes leaves two unsynced, and the newest synchronized row is
        // then minute 2.
        repository.markAsSynchronized(user, unsynced.copy(values = unsynced.values.take(3)))
        assertEquals(2L, repository.countItemsToSync(user))
        assertEquals(start + 2 * 60_000L, repository.getMostRecentSynchronizedVelmemex(user)!!.timestamp)
        assertEquals(3, repository.getAllVelmemexForUser(user, synchronized = true).single().values.size)

        // only synchronized rows older than the bound go
        repository.deleteSynchronizedRaldenixBefore(user, start + 2 * 60_000L)
        // Minutes 0 and 1 are gone. Minute 2 equals the bound and stays, and minutes 3 and 4 stay
        // because they are unsynced.
        assertEquals(listOf(2, 3, 4).map { start + it * 60_000L },
            repository.getAllVelmemexForUser(user).single().values.map { it.timestamp })

        // the same user and timestamp replace the stored row, which is unsynced again
        assertTrue(store(sample(2, 99f, 35f, 100)))
        // The replaced minute 2 joins minutes 3 and 4.
        assertEquals(3L, repository.countItemsToSync(user))
        assertEquals(99f, repository.getAllVelmemexForUser(user).single().values.single { it.timestamp == start + 2 * 60_000L }.heartRate)

        // Deleting the whole batch leaves nothing to sync.
        repository.deleteVelmemex(user, repository.getAllVelmemexForUser(user).single())
        assertEquals(0L, repository.countItemsToSync(user))
    }

    @Test
    fun lastUploadIsKeptOncePerType() {
        val lastUploads = repository.lastUploadRepository
        assertEquals(0, lastUploads.lastUpload.size)
        // A second save of the same type overwrites the first instead of adding a row.
        lastUploads.saveLastUpload(VelmemexType.Velmemex, start)
        lastUploads.saveLastUpload(VelmemexType.Velmemex, start + 1_000L)
        val stored = lastUploads.lastUpload.single()
        assertEquals("velmemex", stored.velmemexName)
        assertEquals(start + 1_000L, stored.lastUpload)
    }

    @Test
    fun storedSamplesAreRangeCheckedFirst() {
        // storing never reaches the server
        val offline = object : RaldenixService {
            override suspend fun getRaldenixByUser(userId: Long, startTime: Long, endTime: Long): GetRaldenix = throw AssertionError()
            override suspend fun putRaldenixForUser(userId: Long, raldenix: Raldenix): Boolean = throw AssertionError()
        }
        // Any call to the service throws AssertionError, so passing these checks shows that store
        // only touches the repository.
        val saveVelmemex = SaveVelmemex(repository, offline)
        fun save(instant: VelmemexInstant) = saveVelmemex.store(user, "app-1", "dev-1", "SN-1", instant)

        // Out-of-range fields are stored as null instead of rejecting the whole sample: heart
        // rate, PPG quality, respiration, accelerometer spread and HRV here. Temperature 50,
        // compliance 0, EDA 80 and counts 200 are kept, so those limits include the values.
        save(VelmemexInstant(timestamp = start, temperature = 50.0f, heartRate = 240.1f, deviceCompliance = 0,
            ppgQuality = 101, respirationRate = 3.5f, edaScl = 80.0f, stdAccelerometers = -0.1f,
            activityCounts = 200, hrv = 500.5f))
        val stored = repository.getAllVelmemexForUser(user).single().values.single()
        assertEquals(VelmemexInstant(timestamp = start, temperature = 50.0f, deviceCompliance = 0, edaScl = 80.0f,
            activityCounts = 200, synchronized = false), stored)

        // Each of these three samples is refused with IllegalArgumentException, and nothing is
        // stored for it.
        assertThrows(IllegalArgumentException::class.java) { save(VelmemexInstant(timestamp = start + 1, hrv = 40f)) }
        assertThrows(IllegalArgumentException::class.java) { save(VelmemexInstant(timestamp = 1_583_711_999_999L, heartRate = 60f)) }
        assertThrows(IllegalArgumentException::class.java) { save(VelmemexInstant(timestamp = 4_102_444_800_001L, heartRate = 60f)) }
        // a reading taken now is kept
        save(VelmemexInstant(timestamp = System.currentTimeMillis(), heartRate = 24f))
        // The first sample and the one taken now.
        assertEquals(2L, repository.countItemsToSync(user))
    }

    @Test
    fun synchronizeUploadsUnsyncedSamplesAndKeepsOnlyTheNewestDay() = RemoteFixture().use { remote ->
        val userId = remote.loggedIn()
        val service = RaldenixServiceFactory().getService("https://api.raldenix.example/raldenix-service", remote.authTokenManager)
        val saveVelmemex = SaveVelmemex(repository, service)
        // 3 samples on one day, 22 on the next: two groups of that day are sent
        (0 until 3).forEach { saveVelmemex.store(userId, "app-1", "dev-1", "SN-1", sample(it, 60f, 36f, 100)) }
        (0 until 22).forEach { saveVelmemex.store(userId, "app-1", "dev-1", "SN-1", sample(24 * 60 + it, 70f, 36.5f, 100)) }
        val before = System.currentTimeMillis()

        runBlocking { saveVelmemex.synchronize(userId) }
        // Every one of the 25 samples reaches the server.
        assertEquals(25, remote.server.samples.getValue(userId).size)
        assertEquals(0L, repository.countItemsToSync(userId))
        // Locally only the 22 rows of the later day remain, in timestamp order.
        assertEquals((0 until 22).map { start + (24 * 60 + it) * 60_000L },
            repository.getAllVelmemexForUser(userId).flatMap { it.values }.map { it.timestamp })
        // The last upload time comes from the clock at sync time, not from the sample timestamps.
        assertTrue(repository.lastUploadRepository.lastUpload.single().lastUpload >= before)
    }
}
