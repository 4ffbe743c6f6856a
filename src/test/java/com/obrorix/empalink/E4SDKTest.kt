package com.obrorix.empalink

import android.app.Application
import android.os.Looper
import com.obrorix.common.util.ServerOverride
import com.obrorix.empalink.auth.AuthAgent
import com.obrorix.empalink.ble.E4AgentState
import com.obrorix.empalink.ble.E4Scanner
import com.obrorix.empalink.config.EmpaSessionEvent
import com.obrorix.empalink.delegate.EmpaSessionManagerDelegate
import com.obrorix.empalink.delegate.SdkListener
import com.obrorix.empalink.delegate.SignalDelegate
import com.obrorix.empalink.e4.OlderDeviceStandIn
import com.obrorix.empalink.model.DeviceInfo
import com.obrorix.empalink.session.E4SessionManager
import com.obrorix.empalink.utils.DeviceLabelHandler
import com.obrorix.healthmonitor.host.StandInServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import kotlin.random.Random
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The SDK as a caller uses it (also the README's example): key, scan, connect, values, disconnect, upload. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class E4SDKTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server accepts only "key-1" and knows one label, 4660, for hardware id c3b2a1, which the
     * scan then needs to list the device.
     */
    private val server = StandInServer().apply { sdkApiKeys += "key-1"; sdkLabels["c3b2a1"] = 4660 }
    /**
     * Copy-on-write lists, because SDK threads append to them while the test thread reads and
     * iterates them.
     */
    private val sdkStates = CopyOnWriteArrayList<SdkState>()
    private val deviceStates = CopyOnWriteArrayList<E4AgentState>()
    private val uploads = CopyOnWriteArrayList<Pair<EmpaSessionEvent, Float>>()
    private val bvp = CopyOnWriteArrayList<Pair<Float, Double>>()
    private val battery = CopyOnWriteArrayList<Float>()
    private val tags = CopyOnWriteArrayList<Double>()

    /**
     * The server override property must be set before AuthAgent is built, so it is set inside the
     * initializer that creates the agent; the label handler, session manager and SDK all share
     * this agent.
     */
    private val authAgent = System.setProperty(ServerOverride.PROPERTY, server.baseUrl).let { AuthAgent() }
    private val labels = DeviceLabelHandler(context, authAgent)
    private val sessions = E4SessionManager(context, authAgent, object : EmpaSessionManagerDelegate {
        override fun didUpdateSessionStatus(event: EmpaSessionEvent, progress: Float) { uploads += event to progress }
    })
    private val sdk = E4SDK(context, authAgent, sessions, labels, object : SignalDelegate {
        override fun onBvp(bvp: Float, timestamp: Double) { this@E4SDKTest.bvp += bvp to timestamp }
        override fun onGsr(gsr: Float, timestamp: Double) {}
        override fun onAcceleration(x: Int, y: Int, z: Int, timestamp: Double) {}
        override fun onTemperature(temperature: Float, timestamp: Double) {}
        override fun onBatteryLevel(level: Float, timestamp: Double) { battery += level }
        override fun onTagMarked(timestamp: Double) { tags += timestamp }
    }, object : SdkListener {
        override fun getTimestampInMillis() = System.currentTimeMillis()
        override fun onE4StatusChange(newStatus: E4AgentState) { deviceStates += newStatus }
        override fun onSdkStatusChange(newStatus: SdkState) { sdkStates += newStatus }
    })
    /**
     * The folder of session logs; the first test expects it empty after a finished upload, and the
     * second seeds a dump in it.
     */
    private val logs = File(context.filesDir, "Logs")

    @After
    fun stop() {
        // Cleared and closed after each test, since each test instance builds its own server and
        // sets the override anew.
        System.clearProperty(ServerOverride.PROPERTY)
        server.close()
    }

    @Test
    fun streamsTheDeviceAndUploadsItsSessionOnDisconnect() {
        val device = OlderDeviceStandIn().apply { advertise() }
        sdk.authenticateWithAPIKey("key-1")
        // The scanner matches devices against these labels, so the scan must wait until the
        // authenticated label fetch has stored one for the device.
        waitFor { labels.labelForHardwareId(device.hardwareId) != null }

        var found = emptyList<DeviceInfo>()
        E4Scanner(labels).startScanCycle({ found = it }, {})
        // Moves the main looper's clock five seconds on, running the scan cycle's posted steps
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("A01234" to "2.1.5.7"), found.map { it.serialNumber to it.firmwareVersion })

        sessions.uploadExtraParams = mapOf("study" to "s1")
        sdk.connectDevice(found[0])
        // Sixty-four BVP samples plus a battery reading show the stream is running before the
        // button press marks a tag.
        waitFor { bvp.size >= 64 && battery.isNotEmpty() }
        device.pressButton()
        waitFor { tags.isNotEmpty() }
        // The device's own signal comes back, timed at the BVP rate from the session start.
        assertEquals(device.bvp(5), bvp[5].first, 1e-6f)
        // Samples are timed from the session start at about 63.997 per second, so the sample at
        // index 5 lies 5 / 63.997037 s, about 0.0781 s, after the first.
        assertEquals(5 / 63.997037, bvp[5].second - bvp[0].second, 1e-6)
        assertEquals(0.87f, battery[0], 1e-6f)

        sdk.disconnect()
        // The upload counts as finished only when SESSION_FINISHED arrives with progress 1.
        waitFor { EmpaSessionEvent.SESSION_FINISHED to 1f in uploads }
        assertEquals(listOf(SdkState.Authenticating, SdkState.Active), sdkStates)
        assertEquals(listOf(E4AgentState.Connecting, E4AgentState.Connected, E4AgentState.Streaming,
            E4AgentState.Disconnected), deviceStates)
        // The chunks make the zip of the log: header with the device id and format 7, then packets.
        val log = ZipInputStream(server.sdkChunks.map { it.second }.reduce(ByteArray::plus).inputStream()).run { nextEntry; readBytes() }
        // Bytes 5 to 7 of the header hold the device id c3b2a1 and byte 20 holds the format 7.
        assertEquals("c3b2a1", log.copyOfRange(5, 8).joinToString("") { "%02x".format(it) })
        assertEquals(7.toByte(), log[20])
        assertEquals(0x14.toByte(), log[23])
        assertEquals(1, sessions.totalSessionsToUpload) // the log, not its .meta
        val session = server.sdkSessions.single().mapValues { it.value.jsonPrimitive.content }
        assertEquals("s1", session["study"])
        assertEquals("c3b2a1", session["device_id"])
        assertEquals("1.3" to "2.1.5.7", session["device_hardware_version"] to session["device_firmware_version"])
        // A finished upload leaves nothing in the log folder.
        assertEquals(emptyList<String>(), logs.list()!!.toList())
    }

    @Test
    fun aRefusedKeyStaysIdleAndAChunkWithAnotherMd5StaysForTheNextHarvest() {
        // Seed 1 makes the 600 000-byte dump the same on every run.
        val dump = File(logs, "abcdef_1700000000.log").apply { writeBytes(Random(1).nextBytes(600_000)) }
        sdk.authenticateWithAPIKey("key-2")
        // A refused key ends in Idle, the second status after Authenticating, and leaves the dump
        // untouched.
        waitFor { sdkStates.size == 2 }
        assertEquals(listOf(SdkState.Authenticating, SdkState.Idle), sdkStates)
        assertEquals(listOf(dump.name), logs.list()!!.toList())

        // The server corrupts the next chunk, so its MD5 does not match and the session manager
        // reports UPLOAD_ERROR.
        server.sdkDamageNextChunk = true
        sdk.authenticateWithAPIKey("key-1")
        waitFor { uploads.any { it.first == EmpaSessionEvent.UPLOAD_ERROR } }
        assertEquals(1, server.sdkChunks.size)
        // The dump stays with its split zip parts, .z01 and .zip, for a later harvest, and no
        // session is recorded.
        assertEquals(listOf(dump.name, dump.name + ".z01", dump.name + ".zip"), logs.list()!!.sorted())
        assertTrue(server.sdkSessions.isEmpty())
    }

    /**
     * Polls for up to 15 s of real time, idling the main looper before each 10 ms sleep, and fails
     * with "timed out" once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
