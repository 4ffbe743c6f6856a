/*
 * The host's part of starting the app, what a phone gives it and no more: the stand-in server
 * behind the app's base URLs, Bluetooth on with the stand-in wristband in range, the location
 * permission granted and a network with internet. It launches the launcher Activity the manifest
 * names (Robolectric has already started the manifest's providers and Application, see
 * HostTestRunner) and shows the visible screen: its texts, and a picture under native graphics.
 */
package com.obrorix.healthmonitor.host

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.obrorix.common.util.ServerOverride
import com.obrorix.embrace.api.EmbraceApiFactory
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

object AppHost {
    lateinit var server: StandInServer
        private set
    /** The wristband in range of the last launch. */
    lateinit var band: SimulatedWristband
        private set

    /** Before the Application starts (a test class's @BeforeClass): it builds its API client then. */
    fun startServer() {
        server = StandInServer()
        System.setProperty(ServerOverride.PROPERTY, server.baseUrl)
    }

    fun stopServer() {
        System.clearProperty(ServerOverride.PROPERTY)
        server.close()
    }

    /** Bluetooth on with the wristband in range, location allowed, then the launcher Activity. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        band = SimulatedWristband()
        band.install(adapter)
        band.advertise(adapter)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        idle()
        return activity
    }

    fun idle() {
        announceNetwork()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The network callbacks that have heard of the network. */
    private var informed = emptySet<ConnectivityManager.NetworkCallback>()

    /** As Android does for a callback an app registers: it hears at once of the network with internet and its capabilities. */
    fun announceNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork ?: return
        val registered = shadowOf(connectivity).networkCallbacks.toSet()
        for (callback in registered - informed) {
            callback.onAvailable(network)
            connectivity.getNetworkCapabilities(network)?.let { callback.onCapabilitiesChanged(network, it) }
        }
        informed = registered
    }

    /** The app's windows (the Activity's, then dialogs and sheets) as the window manager holds them. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /** The texts on screen, top to bottom per window. */
    fun texts(): List<String> = windows().flatMap { root ->
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        out
    }

    /** Draws every window where it stands into one PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(file: File) {
        val views = windows()
        val size = views.first()
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (v in views) {
            val at = IntArray(2).also(v::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** After each start: the next one starts its own app (Koin, and the API client the factory keeps). */
    fun reset() {
        informed = emptySet()
        stopKoin()
        EmbraceApiFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(EmbraceApiFactory, null)
    }
}
