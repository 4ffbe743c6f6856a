/*
 * Tests AuraEdriRepository on a Robolectric database against a fake service. Stored days serve
 * reads until a read is forced or the range is not covered, and failures fall back to stored
 * values and null placeholders. API reads upsert, and list items diff their payloads. The fake's
 * call counter shows whether storage or the service answered.
 */
package app.aura.edri.repository

import android.app.Application
import app.aura.AuraEdriItem
import app.aura.edri.local.AuraEdriDatabaseDriver
import app.aura.model2.AuraEdriItem as RemoteAuraEdriItem
import app.aura.model2.AuraEdriValue
import app.aura.model2.GetAuraEdri
import app.aura.edri.repository.error.AuraEdriError
import app.aura.model.AuraEdriRecord
import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.common.repositories.Result
import com.obrorix.healthmonitor.model.AdapterItem
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
class AuraEdriRepositoryTest {

    /** Answers from its own per-day results, one item for every day asked for. */
    private class Service : AuraEdriService {
        val results = mutableMapOf<String, AuraEdriValue>()
        var calls = 0
        /**
         * Each call is counted before down makes it throw, so failed calls show in calls too.
         */
        var down = false

        override suspend fun getAuraEdriByUser(userId: Long, startDay: String, endDay: String, tz: Int): GetAuraEdri {
            calls++
            if (down) throw IOException("unreachable")
            // Start to end inclusive, e.g. 2023-03-01..2023-03-07 gives seven items.
            val days = generateSequence(LocalDate.parse(startDay)) { it.plusDays(1) }
                .takeWhile { !it.isAfter(LocalDate.parse(endDay)) }
            return GetAuraEdri(startDay, endDay, tz, days.map { RemoteAuraEdriItem(it.toString(), tz, results[it.toString()]) }.toList())
        }
    }

    private val user = 7L
    private val tz = 3600
    private val service = Service()
    private lateinit var repository: AuraEdriRepository

    @Before
    fun openDatabase() {
        // Runs before each test; seeds days 1 to 7 with values 10 to 70.
        AuraEdriDatabaseDriver.createDriver(RuntimeEnvironment.getApplication())
        repository = AuraEdriRepository(service)
        (1..7).forEach { service.results["2023-03-0$it"] = AuraEdriValue(1_677_000_000_000L + it, it * 10, it % 3) }
    }

    /**
     * Sorted by day so the order rows come back in doesn't matter; data!! fails the test when a
     * result has none.
     */
    private fun Result<List<AuraEdriRecord>>.values() = data!!.sortedBy { it.day }.map { it.value }

    @Test
    fun cacheFirstReadsServeStoredDaysUntilForcedOrIncomplete() = runBlocking {
        // Nothing is stored yet, so this read goes to the service: one call.
        val first = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", tz, forceRefresh = false)
        assertTrue(first is Result.Success)
        assertEquals((1..7).map { it * 10 }, first.values())
        assertEquals(1, service.calls)

        service.results["2023-03-03"] = AuraEdriValue(1_678_000_000_000L, 99, 2)
        // The service now says 99, but the stored week is complete: no call, and day 3 keeps 30.
        val cached = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", tz, forceRefresh = false)
        assertEquals(1, service.calls)
        assertEquals(30, cached.data!!.single { it.day == "2023-03-03" }.value)

        repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", tz, forceRefresh = true)
        // The forced read fetched and stored 99; the next plain read is served from storage,
        // leaving two calls.
        val refreshed = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", tz, forceRefresh = false)
        assertEquals(2, service.calls)
        assertEquals(listOf(10, 20, 99, 40, 50, 60, 70), refreshed.values())

        // 7 stored days don't cover 2023-02-01..2023-03-07, nor another time zone
        val longer = repository.fetchAuraEdriByUser(user, "2023-02-01", "2023-03-07", tz, forceRefresh = false)
        assertEquals(3, service.calls)
        // February 2023 has 28 days, so 2023-02-01..2023-03-07 is 35 days, one item each.
        assertEquals(35, longer.data!!.size)
        // Rows stored under tz 3600 don't cover tz 0.
        repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", 0, forceRefresh = false)
        assertEquals(4, service.calls)
    }

    @Test
    fun failedReadsFallBackToCacheOrPlaceholdersAndApiReadsUpsert() = runBlocking {
        val stored = repository.fetchAuraEdriByUserFromApi(user, "2023-03-01", "2023-03-03", tz)
        assertEquals(listOf(10, 20, 30), stored.map { it.value })
        service.results["2023-03-02"] = AuraEdriValue(1_678_000_000_000L, 21, 1)
        // The second API read overwrites day 2 with 21 rather than adding a row.
        repository.fetchAuraEdriByUserFromApi(user, "2023-03-02", "2023-03-02", tz)

        service.down = true
        val partial = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-07", tz, forceRefresh = false)
        // Failure with a Remote error, yet data holds stored days 1 to 3 and null placeholders for
        // 4 to 7.
        assertTrue(partial is Result.Failure && partial.error is AuraEdriError.Remote)
        assertEquals(listOf(10, 21, 30, null, null, null, null), partial.values())
        assertEquals((1..7).map { "2023-03-0$it" }, partial.data!!.map { it.day }.sorted())

        val complete = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-03", tz, forceRefresh = false)
        // Days 1 to 3 are all stored, so this succeeds even though the service still throws.
        assertTrue(complete is Result.Success)

        repository.deleteByUser(user)
        val empty = repository.fetchAuraEdriByUser(user, "2023-03-01", "2023-03-02", tz, forceRefresh = false)
        // After deletion nothing is stored and the service is down, so both days come back as
        // placeholders.
        assertEquals(listOf(null, null), empty.values())
    }

    @Test
    fun listItemsReportTheNewValueOnlyWhenItChanged() {
        val record = AuraEdriRecord(user, "2023-03-01", tz, 1L, 10, 1)
        val changed = record.copy(value = 20)
        assertEquals(AuraEdriItem.AuraEdriPayload.ValueChanged(changed), AuraEdriItem(record).payload(AuraEdriItem(changed)))
        // Only a change of value yields ValueChanged; a record differing only in runAt gives
        // EmptyPayload.
        assertEquals(AdapterItem.Payloadable.EmptyPayload, AuraEdriItem(record).payload(AuraEdriItem(record.copy(runAt = 2L))))
    }
}
