package com.obrorix.healthmonitor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.view.DebouncedClickListener
import com.obrorix.healthmonitor.host.AppHost
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.ui.login.LoginManualFragment
import com.obrorix.healthmonitor.ui.login.LoginSelectFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startHost() = AppHost.startServer()

        @AfterClass @JvmStatic
        fun stopHost() = AppHost.stopServer()
    }

    @After
    fun tearDown() = AppHost.reset()

    private lateinit var activity: Activity
    /**
     * A getter, so it only reads the activity once the test has launched it.
     */
    private val host get() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val destination get() = host.navController.currentDestination?.id
    /**
     * The fragment the nav host is showing; it throws a NullPointerException when none is primary.
     */
    private val current: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!

    private fun await(what: String, condition: () -> Boolean) {
        // Real time for the HTTP calls and the wristband's answers; the main looper runs their callbacks.
        val end = System.currentTimeMillis() + 90_000
        // Up to 90 s of real time, each turn running 50 ms of the main looper's clock and then
        // sleeping 5 ms; on timeout the failure lists the texts on screen.
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        fail("$what: not reached; on screen ${AppHost.texts()}")
    }

    /** A user's tap: the app's buttons drop a click within 200 ms of the last one (by the real clock). */
    private fun tap(view: View) {
        // Zeroing the last click time makes each tap count, even when taps come less than 200 ms
        // apart.
        DebouncedClickListener.lastClickTime = 0
        view.performClick()
    }

    /**
     * True only once navigation has finished: the destination id matches, and the resumed primary
     * fragment is of the destination's class, not just the controller's state.
     */
    private fun onScreen(id: Int) = destination == id && host.childFragmentManager.primaryNavigationFragment?.let {
        it.isResumed && it.javaClass.name == (host.navController.currentDestination as FragmentNavigator.Destination).className
    } == true

    @Test
    fun fromLoginThroughPairingAndOnboardingToTheMainScreenWithTheWristbandsData() {
        AppHost.server.addUser("ann@example.org", "secret-pass",
            listOf("device_embplus_bt:enabled", "bt_allowed_version:4", "velmemex_hr:enabled", "velmemex_temperature:enabled"))
        activity = AppHost.launch()
        await("login choice") { onScreen(R.id.loginSelectFragment) }

        tap((current as LoginSelectFragment).binding.credentialsLoginButton)
        await("manual login") { onScreen(R.id.loginManualFragment) }
        (current as LoginManualFragment).binding.apply {
            emailInput.setText("ann@example.org")
            passwordInput.setText("secret-pass")
            // Lets the text changes settle before the tap so that the login reads both fields.
            AppHost.idle()
            tap(loginButton)
        }

        await("pairing") { onScreen(R.id.pairingFragment) }
        val connect = activity.findViewById<Button>(R.id.btnConnect)
        await("connect enabled") { connect.isEnabled }
        tap(connect)
        val band = AppHost.band
        await("paired") { band.isConnected && activity.findViewById<TextView>(R.id.serial).text.contains(band.serial) }
        tap(activity.findViewById(R.id.btnConnect))

        for (page in listOf(R.id.onboarding1Fragment, R.id.onboarding2Fragment, R.id.onboarding3Fragment)) {
            await("onboarding") { onScreen(page) }
            tap(current.requireView().findViewById(R.id.next))
        }
        await("main screen") { onScreen(R.id.realtimeFragment) }

        // The worn wristband announces its status now and then: linked, streaming and its battery
        // known, the app waits for the first minute of its data.
        var polls = 0
        // Announces on the first call and on every hundredth after it, so the band keeps reporting
        // while the waits poll.
        fun worn() { if (polls++ % 100 == 0) band.announceStatus() }
        await("calibrating") { worn(); activity.getString(R.string.watchdog_group_subtitle_calibrating) in AppHost.texts() }
        // While the app calibrates, the heart-rate card shows no value.
        assertNull(cardValue(R.string.heart_rate_label))

        // It records (files of a minute's signals each): the app downloads every file.
        repeat(6) { band.recordFile(60) }
        // The band's file list empties as the app downloads each file.
        await("files downloaded") { worn(); band.files.isEmpty() }
        // Their processing gives the heart-rate card the wristband's 72 bpm pulse.
        await("heart rate shown") { worn(); cardValue(R.string.heart_rate_label) != null }
        // The shown rate must be within 2 of the wristband's 72 bpm.
        assertEquals(72.0, cardValue(R.string.heart_rate_label)!!.toDouble(), 2.0)
    }

    /** The value a main-screen card shows, when it shows one. */
    private fun cardValue(title: Int): String? = activity.findViewById<RecyclerView>(R.id.drawer_recycler_view).children
        .firstOrNull { it.findViewById<TextView>(R.id.title)?.text == activity.getString(title) }
        ?.findViewById<TextView>(R.id.value)?.takeIf { it.isShown }?.text?.toString()
}
