package com.obrorix.healthmonitor.host

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.view.DebouncedClickListener
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.service.ForegroundService
import com.obrorix.healthmonitor.ui.MainActivity
import com.obrorix.usage.data.model.DevicePairing
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app as a user with a paired wristband opens it: logged in on a fresh stand-in server, the
 * wristband's address and serial stored as pairing stores them, onboarding done; then the app
 * starts (Application, MainActivity) on the main screen.
 */
class PairedApp(
    features: List<String>, enrolledDaysAgo: Long = 0, prepare: StandInServer.(userId: Long) -> Unit = {}
) : AutoCloseable {
    val remote = RemoteFixture()
    val server get() = remote.server
    // Its clock was set at pairing.
    val band = SimulatedWristband().apply { ntpSynced = true }
    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val userId = remote.loggedIn(features)
    val activity: MainActivity

    init {
        // The phone's Bluetooth and location are on, location allowed as pairing asked.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val account = server.accounts.values.first { it.id == userId }
        val enrolled = account.createdAt - enrolledDaysAgo * 86_400_000
        server.accounts[account.email] = StandInServer.Account(account.id, account.email, account.password,
            account.features, account.research, enrolled)
        // The app that paired the wristband at enrollment told the usage service of it.
        server.usage["$userId/devices"] = CopyOnWriteArrayList(listOf(Json.encodeToJsonElement(DevicePairing.serializer(),
            DevicePairing("device-0", enrolled, "Obrorix", "EMBRACE_PLUS", band.serial, band.firmware, emptyMap())).jsonObject))
        server.prepare(userId)
        band.install(adapter)
        remote.storage.saveCurrentDevice(band.address, band.serial)
        remote.storage.onboardingPerformed = true
        // The Application started before the stand-in server existed: start it again with the setting in place.
        stopKoin()
        RuntimeEnvironment.getApplication().onCreate()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        opens(R.id.realtimeFragment)
    }

    val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val nav get() = host.navController
    val screen: Fragment get() = host.childFragmentManager.fragments.last()

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** The clock in short steps, as a phone's moves while the Bluetooth thread answers: a clock sync allows 60 ms from a write's acknowledgement to its reply. */
    fun idle() {
        AppHost.announceNetwork()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    fun await(what: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            idle()
            Thread.sleep(5)
        }
        fail("not met in time: ${what()}")
    }

    fun opens(destination: Int) = await({ "${activity.resources.getResourceEntryName(destination)}, on ${nav.currentDestination}" }) {
        nav.currentDestination?.id == destination && screen.isResumed
    }

    /** Waits until the view shows all these texts. */
    fun shows(view: () -> View = { screen.requireView() }, vararg wanted: String) =
        await({ "${wanted.toList()} in ${texts(view())}" }) { texts(view()).containsAll(wanted.toList()) }

    /** A user's tap: later than the 200 ms debounce of the app's buttons, which reads the real clock. */
    fun tap(view: View) {
        DebouncedClickListener.lastClickTime = 0
        view.performClick()
        idle()
    }

    /** The back key: it cancels a sheet, else goes back a screen. */
    fun back() {
        (screen as? DialogFragment)?.requireDialog()?.cancel() ?: activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    fun tap(id: Int) = tap(screen.requireView().findViewById<View>(id))

    /** The host starts the service the main screen asked for, and it connects the stored wristband. */
    fun connect() {
        val manager = get<DeviceManager>()
        Robolectric.buildService(ForegroundService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        await({ "streaming: ${manager.connectionStatus.value}" }) { manager.connectionStatus.value == DeviceConnectionStatus.STREAMING }
    }

    /** The texts a view shows, its own and its visible descendants'. */
    fun texts(view: View = screen.requireView()): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    override fun close() {
        AppHost.reset()
        remote.close()
    }
}
