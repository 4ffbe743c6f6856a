package com.obrorix.healthmonitor.ui.pairing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.databinding.DataBindingUtil
import app.databinding.ItemAuraBinding
import app.ui.selectdevice.SelectDeviceDialog
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.healthmonitor.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class PairingScreensTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own fixture and server.
     */
    private val remote = RemoteFixture()

    @After
    fun tearDown() {
        // Koin must be stopped here, or the next test's onCreate could not start it again.
        stopKoin()
        remote.close()
    }

    private fun await(condition: () -> Boolean) {
        // That is up to 100 s of virtual time and at least 4 s of real time.
        repeat(2000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
        fail("condition not met in time")
    }

    /** The app's buttons drop a click within 200 ms of the last one. */
    private fun nextClick() {
        // The debounce reads the real clock, so only a real sleep of more than 200 ms gets past
        // it.
        Thread.sleep(250)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun oneWristbandPairsThenOnboardingLeadsToTheMainScreen() {
        remote.loggedIn()
        // The Application started before the stand-in server existed: start it again so its
        // clients are built with the server setting in place.
        stopKoin()
        RuntimeEnvironment.getApplication().onCreate()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val band = SimulatedWristband()
        band.install(adapter)
        band.advertise(adapter)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val nav = host.navController
        // With a session but no stored wristband, the app reaches the pairing screen by itself.
        await { nav.currentDestination?.id == R.id.pairingFragment }

        val connect = activity.findViewById<Button>(R.id.btnConnect)
        await { connect.isEnabled }
        connect.performClick()
        // With a single wristband no picker opens; the serial on screen confirms that this band is
        // the one connected.
        await { band.isConnected && activity.findViewById<TextView>(R.id.serial).text.contains(band.serial) }

        nextClick()
        // The view is looked up again, and the second press on the same button moves on to
        // onboarding.
        activity.findViewById<Button>(R.id.btnConnect).performClick()
        await { nav.currentDestination?.id == R.id.onboarding1Fragment && host.childFragmentManager.fragments.last().isResumed }
        // Each page's next button leads to the following destination, and the last one to the main
        // screen; isResumed makes sure the new view is ready before its button is pressed.
        for (page in listOf(R.id.onboarding2Fragment, R.id.onboarding3Fragment, R.id.realtimeFragment)) {
            nextClick()
            host.childFragmentManager.fragments.last().requireView().findViewById<Button>(R.id.next).performClick()
            await { nav.currentDestination?.id == page && host.childFragmentManager.fragments.last().isResumed }
        }
    }

    /**
     * A row's serial is the text of its binding's title view.
     */
    private fun serialOf(row: View) = DataBindingUtil.getBinding<ItemAuraBinding>(row)!!.titleView.text.toString()

    @Test
    fun severalWristbandsOpenThePickerAndThePickedOnePairs() {
        remote.loggedIn()
        stopKoin()
        RuntimeEnvironment.getApplication().onCreate()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // The second band gets its own address and serial, so the picker lists two distinct rows.
        val bands = listOf(SimulatedWristband(), SimulatedWristband("C0:FF:EE:00:00:02", "3A1B2C3D4F"))
        bands.forEach { it.install(adapter); it.advertise(adapter) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        await { host.navController.currentDestination?.id == R.id.pairingFragment }
        val connect = activity.findViewById<Button>(R.id.btnConnect)
        await { connect.isEnabled }
        connect.performClick()

        // The picker lists both wristbands by serial; the user picks the second.
        lateinit var rows: List<View>
        var picker: SelectDeviceDialog? = null
        // fail() inside await throws AssertionError; catching it replaces the message with the
        // picker's state.
        try { await {
            picker = host.childFragmentManager.findFragmentByTag("SelectDeviceDialogFragment") as? SelectDeviceDialog
            // The row list stays empty until the picker's view exists.
            rows = picker?.view?.let { (picker!!.binding.deviceList as ViewGroup).children.toList() }.orEmpty()
            rows.size == 2
        } } catch (e: AssertionError) { fail("picker $picker ${host.childFragmentManager.fragments} ${picker?.binding?.deviceList?.adapter?.itemCount} ${picker?.view?.isShown}") }
        // The rows are compared as sets, so their order is not checked.
        assertEquals(bands.map { it.serial }.toSet(), rows.map(::serialOf).toSet())
        nextClick()
        rows.single { serialOf(it) == bands[1].serial }.performClick()
        await { bands[1].isConnected && activity.findViewById<TextView>(R.id.serial).text.contains(bands[1].serial) }
        // Only the picked band connects.
        assertFalse(bands[0].isConnected)
    }
}
