/*
 * Checks the firmware data source against a remote fixture. No latest firmware is offered before
 * anything is published. After images are added on two channels, only the one matching the
 * request's "3" and "master" is offered, and its image downloads byte for byte.
 */
package com.obrorix.firmwareupgrade.api

import android.app.Application
import app.healthmonitor.logic.ConfigUserAgentProvider
import com.obrorix.firmwareupgrade.model.LatestFirmwareRequest
import com.obrorix.healthmonitor.host.RemoteFixture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirmwareDataSourceTest {
    private val remote = RemoteFixture()

    @After
    fun tearDown() = remote.close()

    @Test
    fun noFirmwareIsOfferedUntilOneIsPublishedThenItsImageDownloads() = runBlocking {
        remote.loggedIn()
        // Built as the app builds it, with the fixture's token manager and a user agent taken from
        // the fixture's configuration.
        val source = FirmwareDataSourceFactory().getDataSource(
            "https://api2021.healthcloud.example/firmware-service", remote.authTokenManager,
            ConfigUserAgentProvider(remote.configuration)
        )
        val request = LatestFirmwareRequest("SN-0042", "3", "master")

        assertNull(source.getLatestFirmware(request))

        // 4096 bytes cycling through 0 to 250, so a dropped or shifted byte fails the comparison.
        val image = ByteArray(4096) { (it % 251).toByte() }
        remote.server.addFirmware("3", "master", "2.4.0", image, "fixes")
        // A beta build with a higher version must not be offered on the master channel.
        remote.server.addFirmware("3", "beta", "2.5.0-beta", byteArrayOf(1))
        val latest = source.getLatestFirmware(request)!!

        assertEquals("2.4.0", latest.version)
        assertArrayEquals(image, source.downloadFirmware(latest.url).firmwareImage)
    }
}
