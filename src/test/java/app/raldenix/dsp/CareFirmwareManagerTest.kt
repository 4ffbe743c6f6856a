/*
 * Tests CareFirmwareManager with an in-memory firmware service, a fixed auth token and an
 * AppStorage built as a dynamic proxy that always reports the beta stage. One test checks that an
 * older installed version leads to a request carrying the serial, hardware revision and stage,
 * then a download, after which the image is exposed and later checks are served from cache unless
 * told otherwise. The other checks that repeated service failures stop after four requests and
 * leave no image.
 */
package app.raldenix.dsp

import android.app.Application
import app.logging2.CompositeLogger
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.model.FirmwareVersion
import com.obrorix.firmwareupgrade.api.FirmwareDataSource
import com.obrorix.firmwareupgrade.model.FirmwareResponse
import com.obrorix.firmwareupgrade.model.LatestFirmwareRequest
import com.obrorix.firmwareupgrade.model.LatestFirmwareResponse
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import com.obrorix.healthmonitor.storage.AppStorage
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CareFirmwareManagerTest {

    /** A firmware service holding one image; it fails while [failures] is above zero. */
    private class Service(var failures: Int = 0) : FirmwareDataSource {
        val requests = mutableListOf<LatestFirmwareRequest>()
        val image = ByteArray(300) { it.toByte() }
        override suspend fun getLatestFirmware(request: LatestFirmwareRequest): LatestFirmwareResponse {
            requests += request
            // The post-decrement tests the old value, so failures = 10 makes each of the first ten
            // calls throw.
            if (failures-- > 0) throw IOException("service unavailable")
            // The returned version string is what the manager parses into the image's
            // FirmwareVersion, and the URL carries the requested hardware revision.
            return LatestFirmwareResponse("2.8.1", "https://firmware.invalid/${request.hwRev}", "", "2026-12-01", "fixes")
        }

        override suspend fun downloadFirmware(token: String) = FirmwareResponse(image)
    }

    private val auth = object : AuthTokenProvider {
        override fun getAuthToken(): String? = "token"
        override fun onAuthFailed() = Unit
    }

    /**
     * Only the distribution stage is answered; every other AppStorage call gets null.
     */
    private val storage = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppStorage::class.java)) { _, method, _ ->
        if (method.name == "getFirmwareDistributionStage") FirmwareDistributionStage.BETA else null
    } as AppStorage

    init {
        // Logging is set up with no loggers before any manager is built.
        LoggerUtils.init(CompositeLogger(emptyList()))
    }

    @Test
    fun checksDownloadsAndCachesTheLatestImage() = runBlocking {
        val service = Service()
        val manager = CareFirmwareManager(service, auth, storage)

        // Installed 2.7.0 is older than the offered 2.8.1, so the check reports an update.
        assertTrue(manager.checkLatestFirmwareImage(false, FirmwareVersion(2u, 7u, 0u), "SN123", "3.0"))
        // The BETA stage from storage is sent as "beta", with serial and hardware revision as
        // passed.
        assertEquals(LatestFirmwareRequest("SN123", "3.0", "beta"), service.requests.single())
        val image = manager.latestImage.value!!
        assertEquals(FirmwareVersion(2u, 8u, 1u), image.version)
        assertArrayEquals(service.image, image.data)
        assertEquals(false, manager.isLoading.value)

        // Within the four-hour window nothing is asked again, unless the cache is ignored.
        assertFalse(manager.checkLatestFirmwareImage(false, FirmwareVersion(2u, 7u, 0u), "SN123", "3.0"))
        assertEquals(1, service.requests.size)
        assertTrue(manager.checkLatestFirmwareImage(true, FirmwareVersion(2u, 7u, 0u), "SN123", "3.0"))
        assertEquals(2, service.requests.size)
    }

    @Test
    fun givesUpAfterFourFailedRequests() = runBlocking {
        val service = Service(failures = 10)
        val manager = CareFirmwareManager(service, auth, storage)

        // Each request fails, and the manager gives up after four, returning false.
        assertFalse(manager.checkLatestFirmwareImage(false, FirmwareVersion(2u, 7u, 0u), "SN123", "3.0"))
        assertEquals(4, service.requests.size)
        assertEquals(null, manager.latestImage.value)
        // Loading is reset even though every request failed.
        assertEquals(false, manager.isLoading.value)
    }
}
