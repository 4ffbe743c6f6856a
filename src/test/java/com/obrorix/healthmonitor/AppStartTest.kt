package com.obrorix.healthmonitor

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(HostTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun withoutAUserTheAppStartsOnTheLoginChoice() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.loginSelectFragment, host.navController.currentDestination?.id)
    }
}
