/*
 * Drives the history view model through its real repositories and paging source against the
 * RemoteFixture server, feeds its paged list into a CompositeAdapter, and compares what the
 * adapter holds with a list built from dates. viewModel() seeds sixty days of risk values and an
 * optional pairing, then collects auraList into the adapter on the main dispatcher. shown() pumps
 * the main looper until a given number of refreshes has finished and appending has reached its
 * end. history() builds the expected rows. The load-state listener set up in init counts finished
 * refreshes, and each test waits on that count after every reload.
 */
package app.aura.history

import android.app.Application
import android.os.Looper
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.aura.AuraEdriItem
import app.aura.SeparatorItem
import app.aura.edri.local.AuraEdriDatabaseDriver
import app.aura.edri.repository.AuraEdriRepository
import app.healthmonitor.logic.DevicePairingAgent
import app.pelnelix.remote.AuraEdriServiceFactory
import app.ui.adapter.CompositeAdapter
import aura.history.paging.AuraPagingSource
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.healthmonitor.utils.Base64Decoder
import com.obrorix.healthmonitor.utils.ConnectivityMonitorImpl
import com.obrorix.usage.data.local.DevicePairingRepository
import com.obrorix.usage.data.local.SettingsFactory
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.remote.UsageServiceFactory
import com.obrorix.usage.usecase.RetrieveDevicePairing
import enrollment.model.EnrollmentAgentImpl
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The history sheet's view model on the real repositories, against the stand-in server.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuraHistoryViewModelTest {
    private val remote = RemoteFixture()
    private val today = LocalDate.now()
    private val adapter = CompositeAdapter()
    /**
     * Last load states seen, kept so the listener can tell when a refresh leaves Loading.
     */
    private var states: CombinedLoadStates? = null
    /**
     * Counts each move of refresh out of Loading, including into an error state, so after Loading
     * then NotLoading it goes from 0 to 1.
     */
    private var refreshes = 0
    /**
     * Filled by viewModel() so a test can later change this user's risk days on the server.
     */
    private var userId = 0L

    /**
     * The settings and database drivers are created on the fixture's context before any test
     * builds a view model.
     */
    init {
        SettingsFactory.createFactory(remote.context)
        AuraEdriDatabaseDriver.createDriver(remote.context)
        adapter.addLoadStateListener {
            if (states?.refresh is LoadState.Loading && it.refresh !is LoadState.Loading) refreshes++
            states = it
        }
    }

    @After
    fun tearDown() = remote.close()

    /** A user enrolled some days ago, with the risk value n on the day n days ago, for 60 days. */
    private fun viewModel(enrolled: Instant, paired: Instant?): AuraHistoryViewModel = runBlocking {
        val server = remote.server
        // A 100-day token lifetime, so a token issued at a clock shifted 50 days back still has
        // about 50 days left.
        server.accessTokenSeconds = 100L * 86_400
        // Logging in with the server clock moved back to `enrolled` makes the account's enrollment
        // fall on that instant, and resetting the offset right after keeps later requests on real
        // time.
        server.clockOffsetMillis = enrolled.toEpochMilli() - System.currentTimeMillis()
        userId = remote.loggedIn()
        server.clockOffsetMillis = 0
        (1..60L).forEach { server.setDailyRisk(userId, today.minusDays(it).toString(), it.toInt(), 1) }
        val usage = UsageServiceFactory().getService("https://api.vendor.example/usage-service", remote.authTokenManager)
        // A pairing is posted only when `paired` is given, with its time in epoch milliseconds.
        paired?.let { usage.postDevicePairing(userId, DevicePairing(null, it.toEpochMilli(), "obrorix", "wristband", "SN-1", "2.4.0", emptyMap())) }
        val enrollment = EnrollmentAgentImpl(remote.tokenManager, remote.api,
            ConnectivityMonitorImpl.create(remote.context, object : DispatcherProvider {}), remote.storage, Base64Decoder.create())
        // The collection runs on the main dispatcher, so it moves forward only when shown() idles
        // the main looper.
        AuraHistoryViewModel(
            AuraEdriRepository(AuraEdriServiceFactory().create("https://api.raldenix.example/raldenix-service", remote.authTokenManager)),
            enrollment,
            DevicePairingAgent(RetrieveDevicePairing(DevicePairingRepository(), usage), enrollment)
        ).also { vm -> CoroutineScope(Dispatchers.Main).launch { vm.auraList.collectLatest { adapter.submitData(it) } } }
    }

    /** Scrolls the list as the sheet does, to its end, once `refreshCount` refreshes are done. */
    private fun shown(refreshCount: Int): List<String> {
        // Twenty seconds to load before the assertion below fails the test.
        val end = System.currentTimeMillis() + 20_000
        // Both conditions must hold: enough refreshes done and the append side reporting its last
        // page.
        while (refreshes < refreshCount || states?.append?.endOfPaginationReached != true) {
            assertTrue("history did not load: $states", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            // Reading the last row, as binding it would, tells paging the list is scrolled to its
            // end so the next page gets loaded.
            if (adapter.itemCount > 0) adapter.getItemViewType(adapter.itemCount - 1)
            Thread.sleep(10)
        }
        // Separators become their header text and items become "day=value", the same form
        // history() produces.
        return adapter.snapshot().items.map {
            when (it) {
                is SeparatorItem -> it.description
                else -> (it as AuraEdriItem).auraEdri.run { "$day=$value" }
            }
        }
    }

    /** Newest day first, from yesterday back to `last`, with a month header before each month. */
    private fun history(last: LocalDate, yesterday: Int = 1): List<String> {
        val month = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)
        // Runs backward from yesterday and includes `last` itself, since takeWhile stops only at
        // the first day before it.
        return generateSequence(today.minusDays(1)) { it.minusDays(1) }.takeWhile { !it.isBefore(last) }
            .flatMap { day ->
                val value = ChronoUnit.DAYS.between(day, today).toInt().let { if (it == 1) yesterday else it }
                // With newest days first, a month's last day is its first row, so the header goes
                // before it; yesterday also gets one because the list opens there.
                val header = if (day == today.minusDays(1) || day.dayOfMonth == day.lengthOfMonth()) listOf(month.format(day)) else emptyList()
                header + "$day=$value"
            }.toList()
    }

    @Test
    fun historyPagesBackFromYesterdayToTheFirstPairingWithMonthHeaders() {
        val now = Instant.now()
        val paired = now.minus(40, ChronoUnit.DAYS)
        viewModel(enrolled = now.minus(50, ChronoUnit.DAYS), paired = paired)
        // Enrolled 50 days back but paired 40 days back, the list stops at the pairing day taken
        // in UTC, not at enrollment.
        assertEquals(history(last = paired.atZone(ZoneOffset.UTC).toLocalDate()), shown(1))
    }

    @Test
    fun cachedDaysShowUntilRefreshedAndTheListEndsAtEnrollment() {
        val enrolled = Instant.now().minus(10, ChronoUnit.DAYS)
        val viewModel = viewModel(enrolled, paired = null)
        val failures = mutableListOf<Exception>()
        // Every failure the view model reports is collected here, and the last assertion expects
        // exactly one.
        viewModel.summary.observeForever { failures += it }
        // Each time the view model starts loading, the adapter is refreshed, which adds one to the
        // refresh count.
        viewModel.loading.observeForever { if (it) adapter.refresh() }
        // Without a pairing the list ends at the enrollment day, taken in the device's time zone.
        val firstDay = enrolled.atZone(ZoneId.systemDefault()).toLocalDate()
        assertEquals(history(last = firstDay), shown(1))

        // a plain reload reads the stored days; refresh() reloads them from the server
        remote.server.setDailyRisk(userId, today.minusDays(1).toString(), 99, 3)
        adapter.refresh()
        // Still 1 for yesterday after the second refresh, because the adapter reload reads what
        // was stored.
        assertEquals(history(last = firstDay), shown(2))
        viewModel.refresh()
        // The view model's refresh fetches from the server, and the loading observer triggers the
        // third adapter refresh, which now shows 99.
        assertEquals(history(last = firstDay, yesterday = 99), shown(3))

        // with the server gone the stored days stay and the failure is reported
        remote.server.close()
        viewModel.refresh()
        // The fourth refresh still shows 99 because the stored days are kept when the fetch fails.
        assertEquals(history(last = firstDay, yesterday = 99), shown(4))
        assertTrue(failures.single() is AuraPagingSource.LoadFailure.NetworkFailure)
    }
}
