package com.obrorix.healthmonitor

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.obrorix.healthmonitor.host.AppHost
import com.obrorix.healthmonitor.host.HostTestRunner
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not part of the suite: its name is no test's): the app as Android starts it, with the
 * stand-in server and the stand-in wristband running. It prints the visible screen's texts and
 * saves its picture to target/start/screen.png (native graphics: Linux x86_64, macOS, Windows).
 */
@RunWith(HostTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass @JvmStatic
        fun startHost() = AppHost.startServer()

        @AfterClass @JvmStatic
        fun stopHost() = AppHost.stopServer()
    }

    @After
    fun tearDown() = AppHost.reset()

    @Test
    fun start() {
        val activity = AppHost.launch()
        repeat(5) { AppHost.idle() }
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val destination = host.navController.currentDestination!!.id
        val screen = File("target/start/screen.png").absoluteFile
        AppHost.screenshot(screen)
        println("${activity.javaClass.name} on ${activity.resources.getResourceEntryName(destination)}, " +
            "server ${AppHost.server.baseUrl}, wristband ${AppHost.band.serial} in range")
        AppHost.texts().forEach { println("  $it") }
        println("picture: $screen")
    }
}
