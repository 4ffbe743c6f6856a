package com.obrorix.healthmonitor

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.work.WorkManager
import app.healthmonitor.logic.AppStateManager
import app.healthmonitor.logic.getResult
import app.realtime.RealtimeViewModel
import app.token.KillSwitchManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obrorix.android.tool.KillSwitchState
import com.obrorix.android.tool.TokenManager
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.healthmonitor.host.AppHost
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.logic.AppState
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.NotificationAgent.CareNotification
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.model.WatchdogAppUpdateStatus
import com.obrorix.healthmonitor.model.WatchdogLevel
import com.obrorix.healthmonitor.model.WatchdogType
import com.obrorix.healthmonitor.service.ForegroundService
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.MainActivity
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The started app's own graph: its start-up joins, its state routing and its background work. */
@RunWith(HostTestRunner::class)
class BackgroundWorkTest : KoinComponent {

    companion object {
        /**
         * Read through AppHost on each use, so it names the server the class started.
         */
        private val server get() = AppHost.server

        @BeforeClass @JvmStatic
        fun startServer() = AppHost.startServer()

        @AfterClass @JvmStatic
        fun stopServer() = AppHost.stopServer()
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use shadows the current NotificationManager.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private lateinit var storage: AppStorage

    @Before
    fun setUp() {
        storage = get()
        // Gives the active network the internet capability, so each test starts with a usable
        // connection.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun tearDown() = AppHost.reset()

    /**
     * Up to 3000 turns of 50 ms looper time plus a 10 ms real sleep, about 150 s on the looper
     * clock, before failing.
     */
    private fun await(condition: () -> Boolean) {
        repeat(3000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }

    /** Runs the call off the main thread, which Firebase's tasks need free to finish on. */
    private fun <T> resultOf(call: suspend () -> T): T {
        // Completion is polled with await so the main looper keeps running while the call depends
        // on it; the final runBlocking only collects the finished result or rethrows its failure.
        val result = GlobalScope.async(Dispatchers.IO) { call() }
        await { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Logs in through the app's account API as the login screen does; returns the user's id. */
    private fun logIn(features: List<String>): Long {
        // Each call gets a new address, numbered from the accounts already on the server, since
        // the server is shared across tests.
        val email = "user${server.accounts.size + 1}@example.org"
        val id = server.addUser(email, "secret-pass", features)
        val login = runBlocking { getResult { get<EmbraceApi>().postLogin(LoginRequest(email, "secret-pass")) } }
        // The login response's user goes into storage before the token manager reloads.
        storage.user = login.data!!.user
        get<TokenManager>().reloadToken()
        return id
    }

    private fun updatedState(): AppState? {
        val manager = get<AppStateManager>()
        // updateState suspends, so it runs blocking; idling then delivers the posted state value.
        runBlocking { manager.updateState() }
        shadowOf(Looper.getMainLooper()).idle()
        return manager.state.value
    }

    /** With a paired device and the onboarding seen, the launcher opens the main screen. */
    private fun openMainScreen(): MainActivity {
        storage.deviceAddress = "00:11:22:33:44:55"
        storage.onboardingPerformed = true
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // setup() takes the activity through create, start and resume; the wait then lets
        // navigation reach the realtime screen.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        await { host.navController.currentDestination?.id == R.id.realtimeFragment }
        return activity
    }

    @Test
    fun stateRoutesByStorageAfterFetchingFlagsAndEnrollment() {
        // Each step adds one stored fact and the state moves on: no user, then no device, then no
        // onboarding, then the main screen.
        assertEquals(AppState.UNAUTHENTICATED, updatedState())

        val userId = logIn(listOf("device_embplus_bt:enabled", "bt_allowed_version:4"))
        assertEquals(AppState.PAIRING, updatedState())
        // The login step fetched the user's flags and enrollment into storage.
        assertEquals(setOf("device_embplus_bt:enabled", "bt_allowed_version:4"), storage.featureFlags)
        assertEquals(userId, storage.enrollment?.userId)

        storage.deviceAddress = "00:11:22:33:44:55"
        assertEquals(AppState.ONBOARDING, updatedState())
        storage.onboardingPerformed = true
        assertEquals(AppState.MAIN_SCREEN, updatedState())

        // flags are "name:variant": enabled/disabled need the exact entry, a variant falls back to its default
        val flags = get<FeatureFlagManager>()
        assertTrue(flags.hasFeatureEnabled("device_embplus_bt"))
        assertFalse(flags.hasFeatureDisabled("device_embplus_bt"))
        // Enabled needs the exact "name:enabled" entry, so a ":4" entry is not enabled.
        assertFalse(flags.hasFeatureEnabled("bt_allowed_version"))
        // A stored entry wins over the default 5, and an absent flag comes back as its name and
        // the default joined by a colon.
        assertEquals("bt_allowed_version:4", flags.getFeature("bt_allowed_version", "5"))
        assertEquals("remote_log_level:warning", flags.getFeature("remote_log_level", "warning"))
    }

    @Test
    fun tokenIsRefreshedAndARefusedRefreshSendsTheAppBackToLogin() {
        val userId = logIn(listOf("device_embplus_bt:enabled"))
        storage.deviceAddress = "00:11:22:33:44:55"
        assertEquals(AppState.ONBOARDING, updatedState())
        val api = get<EmbraceApi>()

        val oldToken = storage.token!!
        // Two hours on the server clock expire the access token; the call with the old token still
        // succeeds, and storage then holds a new token.
        server.advanceClock(2 * 3600)
        assertNotNull(runBlocking { getResult { api.getFeatureFlag(oldToken, userId) } }.data)
        assertTrue(storage.token != oldToken)

        // the refresh token has expired too: the app logs out and its state says so
        server.advanceClock(31L * 24 * 3600)
        runBlocking { getResult { api.getFeatureFlag(storage.token!!, userId) } }
        assertNull(storage.token)
        await { get<AppStateManager>().state.value == AppState.UNAUTHENTICATED }
    }

    @Test
    fun appUpdateWatchFollowsRemoteConfigAndTheKillSwitchGraceDays() {
        // A date n days back as yyMMdd followed by two zeros: an eight-digit value of the same
        // shape as the build numbers passed below.
        val days = { n: Long -> LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("yyMMdd")).toInt() * 100 }
        val killSwitch = get<KillSwitchManager>()
        // with 7 grace days: a warning for a week, then forced update, then forced logout after two
        assertEquals(KillSwitchState.Warning, killSwitch.evaluateKillSwitch(21091314, days(7), 7))
        assertEquals(KillSwitchState.ForceUpdate, killSwitch.evaluateKillSwitch(21091314, days(9), 7))
        assertEquals(KillSwitchState.ForceUpdate, killSwitch.evaluateKillSwitch(21091314, days(14), 7))
        assertEquals(KillSwitchState.LogoutForceUpdate, killSwitch.evaluateKillSwitch(21091314, days(16), 7))
        // A build equal to the end-of-life value is Ok, and -1 as end of life also gives Ok.
        assertEquals(KillSwitchState.Ok, killSwitch.evaluateKillSwitch(days(8), days(8), 7))
        assertEquals(KillSwitchState.Ok, killSwitch.evaluateKillSwitch(21091314, -1, 7))

        // the remote-config defaults name this build: nothing to update (the fetch can't reach its host)
        val watchdog = get<AppUpdateWatchdog>()
        assertEquals(WatchdogAppUpdateStatus.UPDATED, resultOf { watchdog.checkForNewVersion() })

        // The defaults now name a build from ten days ago with 7-day steps, so the watchdog
        // answers UPDATE_NOW.
        resultOf { FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ANDROID_BUILD" to "${days(10)}", "EOL_STEP_DAYS" to 7L)).await() }
        assertEquals(WatchdogAppUpdateStatus.UPDATE_NOW, resultOf { watchdog.checkForNewVersion() })
        // a notice already shown gives way to a more urgent one
        logIn(emptyList())
        // Both notices share one notification id, so the forced notice replaces the first and its
        // title is the one shown.
        get<NotificationAgent>().showUpdateNotification(WatchdogAppUpdateStatus.UPDATE_AVAILABLE)
        get<NotificationAgent>().showUpdateNotification(WatchdogAppUpdateStatus.FORCE_UPDATE)
        assertEquals(context.getString(R.string.notification_title_app_update_force),
            notifications.getNotification(CareNotification.UPDATE_NOTIFICATION.id).extras.getString(Notification.EXTRA_TITLE))
        // With the kill switch flag disabled, the watch reports UPDATED despite the newer build.
        storage.featureFlags = setOf("killswitch:disabled")
        assertEquals(WatchdogAppUpdateStatus.UPDATED, resultOf { watchdog.checkForNewVersion() })
    }

    @Test
    fun mainScreenEnqueuesTheWorkersAndTheyRun() {
        val userId = logIn(listOf("device_embplus_bt:enabled", "edri_user_display:enabled"))
        val today = LocalDate.now().toString()
        // Today's risk entry for the user; the risk worker is expected to store 22 from it and to
        // notify.
        server.setDailyRisk(userId, today, 80, 22)
        openMainScreen()

        val work = WorkManager.getInstance(context)
        // Each unique work name holds exactly one entry, so opening the main screen enqueued each
        // worker once.
        for (name in listOf("synchronizer", "aura_edri", "firmware_upgrade")) {
            assertEquals(name, 1, work.getWorkInfosForUniqueWork(name).get().size)
        }
        // the synchronizer stamps its upload, the risk worker keeps today's high risk and tells the user
        await { storage.lastUpload > 0 && storage.lastAuraEdriDay == today }
        assertEquals(22, storage.lastAuraEdriRisk)
        assertNotNull(notifications.getNotification(CareNotification.AURA_EDRI_NOTIFICATION.id))
    }

    @Test
    fun serviceMonitorsFeedTheCareStatusAndALostLinkNotifiesAsTheUserChose() {
        val userId = logIn(listOf("device_embplus_bt:enabled"))
        val activity = openMainScreen()
        // the main screen started the service; no location permission: location counts as off
        val intent = shadowOf(context).nextStartedService
        assertEquals(ForegroundService::class.java.name, intent.component?.className)
        val service = Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1)

        // the phone's timezone is synced once the service runs
        await { server.usage["$userId/timezones"]?.size == 1 }

        val manager = context.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetwork
        // Calls every registered network callback, as the platform does on gaining or losing the
        // network.
        val link = { up: Boolean -> shadowOf(manager).networkCallbacks.forEach { if (up) it.onAvailable(network) else it.onLost(network) } }
        val status = get<ConnectivityMonitor>().connectivityStatus
        link(true)
        // Waits for reachability before dropping the link, so the loss is a change the monitors
        // see.
        await { status.value?.reachingServer == true }
        link(false)
        // the main screen and its care sheet share the activity's view model
        val items = ViewModelProvider(activity)[RealtimeViewModel::class.java].watchdogItemsLive
        // A lost link shows as an internet warning item and then as a notification.
        await { items.value?.firstOrNull { it.type == WatchdogType.INTERNET }?.watchdogLevel == WatchdogLevel.WARNING }
        assertEquals(context.getString(R.string.watchdog_app_title_location_off), items.value!!.first { it.type == WatchdogType.APP }.title)
        await { notifications.getNotification(CareNotification.INTERNET_NOTIFICATION.id) != null }

        link(true)
        // Regaining the link removes the internet notification.
        await { notifications.getNotification(CareNotification.INTERNET_NOTIFICATION.id) == null }
        // with the user's internet notifications off, a lost link shows nothing
        storage.userPreferences!!.internetNotificationEnabled = false
        link(false)
        // Waits for the disconnected status, so the missing notification is not just an update
        // that has not run yet.
        await { status.value?.connected == false }
        assertNull(notifications.getNotification(CareNotification.INTERNET_NOTIFICATION.id))
        // Destroys the service so its monitors stop before the next test.
        service.destroy()
    }
}
