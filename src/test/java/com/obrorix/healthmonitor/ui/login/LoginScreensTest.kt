package com.obrorix.healthmonitor.ui.login

import android.app.Dialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.view.DebouncedClickListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.host.AppHost
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(HostTestRunner::class)
class LoginScreensTest {

    companion object {
        // The Application builds the account API when it starts, before @Before: the setting must
        // be in place by then.
        private val server get() = AppHost.server

        @BeforeClass @JvmStatic
        fun startServer() = AppHost.startServer()

        @AfterClass @JvmStatic
        fun stopServer() = AppHost.stopServer()
    }

    private lateinit var activity: MainActivity
    private var userId = 0L

    @Before
    fun setUp() {
        // Each test logs in as this user; its id is kept to compare with the user stored after a
        // login.
        userId = server.addUser("ann@example.com", "secret-pass", listOf("device_embplus_bt:enabled", "bt_allowed_version:4"))
        // setup() takes the activity through create, start and resume; the tests then expect the
        // login select screen as the current fragment.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The host has internet: the active network says so, as a phone's would.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        idle()
    }

    @After
    fun tearDown() = AppHost.reset()

    /**
     * Moving the main looper 300 ms runs posted and delayed main-thread work, but it does not wait
     * for background threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val destination get() = host.navController.currentDestination?.id
    /**
     * The current screen is the primary navigation fragment; a test fails through !! when there is
     * none.
     */
    private val current: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!
    private val storage: AppStorage get() = GlobalContext.get().get()

    /**
     * Each of the up to 200 rounds moves virtual time by 300 ms and sleeps 50 ms of real time; the
     * final assert checks once more and reports the screen and any popup.
     */
    private fun waitUntil(done: () -> Boolean) {
        // At most ~10 s of real time for the HTTP calls; the main looper runs their callbacks.
        for (i in 1..200) {
            if (done()) break
            idle()
            Thread.sleep(50)
        }
        assertTrue("timed out on ${activity.resources.getResourceEntryName(destination!!)}, popup: ${shownMessage()}", done())
    }

    /**
     * Navigation must finish within one idle, because the destination is asserted right after it.
     */
    private fun openManual(): LoginManualFragment {
        (current as LoginSelectFragment).binding.credentialsLoginButton.performClick()
        idle()
        assertEquals(R.id.loginManualFragment, destination)
        return current as LoginManualFragment
    }

    /**
     * Setting the texts fires the screen's input watchers, and the idle lets the button's enabled
     * state follow them.
     */
    private fun LoginManualFragment.enter(email: String, password: String) {
        binding.emailInput.setText(email)
        binding.passwordInput.setText(password)
        idle()
        // The debounce reads the real clock, which the host's idling does not move: a user's next
        // tap comes later than 200 ms.
        DebouncedClickListener.lastClickTime = 0
    }

    /**
     * Only a dialog that is still showing counts; its message sits in the platform's standard
     * message view.
     */
    private fun shownMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun fieldChecksKeepTheButtonOffAndSendNothing() {
        val screen = openManual()
        // Each pair differs from the good credentials in a single field.
        for ((email, password) in listOf("" to "secret-pass", "ann@example.com" to "", "ann@example.com" to "secret", "ann.example.com" to "secret-pass")) {
            screen.enter(email, password)
            assertFalse("$email/$password", screen.binding.loginButton.isEnabled)
            // performClick reaches the listener even on a disabled button, so the state staying
            // START shows that nothing was sent.
            screen.binding.loginButton.performClick()
            idle()
            assertEquals(LoginViewModel.State.START, screen.binding.mViewModel.state.value)
        }
        assertNull(storage.token)
        assertEquals(R.id.loginManualFragment, destination)
        screen.enter("ann@example.com", "secret-pass")
        // The good pair enables the button, so each earlier refusal came from its one bad field.
        assertTrue(screen.binding.loginButton.isEnabled)
    }

    @Test
    fun goodLoginStoresTheSessionAndMovesToPairing() {
        val screen = openManual()
        screen.enter("ann@example.com", "secret-pass")
        screen.binding.loginButton.performClick()
        waitUntil { destination == R.id.pairingFragment }
        // The session is stored as Bearer-prefixed access and refresh tokens.
        assertTrue(storage.token!!.startsWith("Bearer ey"))
        assertTrue(storage.refreshToken!!.startsWith("Bearer "))
        assertEquals(userId, storage.user!!.id)
        assertEquals("ann@example.com", storage.user!!.email)
        assertTrue("device_embplus_bt:enabled" in storage.featureFlags)
    }

    @Test
    fun refusedPasswordShowsTheError() {
        val screen = openManual()
        screen.enter("ann@example.com", "wrong-pass")
        screen.binding.loginButton.performClick()
        // The expected text is read from resources, so the check holds in any locale.
        val expected = activity.getString(R.string.error_message_wrong_login)
        waitUntil { shownMessage() == expected }
        assertEquals(R.id.loginManualFragment, destination)
        assertNull(storage.token)
        assertNull(storage.user)
    }

    @Test
    fun scannedQrCodeLogsInTheSameWay() {
        (current as LoginSelectFragment).binding.researchLoginButton.performClick()
        idle()
        val screen = current as LoginBarcodeFragment
        // A refused code's popup is not shown again by the view rebuilt from the back stack.
        screen.handleResult(Result("""{"email":"ann@example.com","password":"wrong-pass"}""", null, null, BarcodeFormat.QR_CODE))
        val refused = activity.getString(R.string.error_message_wrong_login)
        waitUntil { shownMessage() == refused }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Detaching and then attaching the fragment rebuilds its view, as a return from the back
        // stack does.
        screen.parentFragmentManager.run { beginTransaction().detach(screen).commitNow(); beginTransaction().attach(screen).commitNow() }
        idle()
        // No showing dialog may carry the refused message again.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == refused })
        // The same screen instance then takes a good code and must reach pairing.
        screen.handleResult(Result("""{"email":"ann@example.com","password":"secret-pass"}""", null, null, BarcodeFormat.QR_CODE))
        waitUntil { destination == R.id.pairingFragment }
        assertEquals(userId, storage.user!!.id)
        assertTrue(storage.token!!.startsWith("Bearer "))
    }
}
