package com.obrorix.empalink

import android.app.Application
import android.os.Looper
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
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import kotlin.random.Random
import org.json.JSONObject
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
    private val server = SdkServer(key = "key-1", labels = "c3b2a1 4660\n")
    private val sdkStates = CopyOnWriteArrayList<SdkState>()
    private val deviceStates = CopyOnWriteArrayList<E4AgentState>()
    private val uploads = CopyOnWriteArrayList<Pair<EmpaSessionEvent, Float>>()
    private val bvp = CopyOnWriteArrayList<Pair<Float, Double>>()
    private val battery = CopyOnWriteArrayList<Float>()
    private val tags = CopyOnWriteArrayList<Double>()

    private val authAgent = System.setProperty(AuthAgent.SERVER_PROPERTY, server.url).let { AuthAgent() }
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
    private val logs = File(context.filesDir, "Logs")

    @After
    fun stop() {
        System.clearProperty(AuthAgent.SERVER_PROPERTY)
        server.stop()
    }

    @Test
    fun streamsTheDeviceAndUploadsItsSessionOnDisconnect() {
        val device = OlderDeviceStandIn().apply { advertise() }
        sdk.authenticateWithAPIKey("key-1")
        waitFor { labels.labelForHardwareId(device.hardwareId) != null }

        var found = emptyList<DeviceInfo>()
        E4Scanner(labels).startScanCycle({ found = it }, {})
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("A01234"), found.map { it.serialNumber })

        sessions.uploadExtraParams = mapOf("study" to "s1")
        sdk.connectDevice(found[0])
        waitFor { bvp.size >= 64 && battery.isNotEmpty() }
        device.pressButton()
        waitFor { tags.isNotEmpty() }
        // The device's own signal comes back, timed at the BVP rate from the session start.
        assertEquals(device.bvp(5), bvp[5].first, 1e-6f)
        assertEquals(5 / 63.997037, bvp[5].second - bvp[0].second, 1e-6)
        assertEquals(0.87f, battery[0], 1e-6f)

        sdk.disconnect()
        waitFor { EmpaSessionEvent.SESSION_FINISHED to 1f in uploads }
        assertEquals(listOf(SdkState.Authenticating, SdkState.Active), sdkStates)
        assertEquals(listOf(E4AgentState.Connecting, E4AgentState.Connected, E4AgentState.Streaming,
            E4AgentState.Disconnected), deviceStates)
        // The chunks make the zip of the log: header with the device id and format 7, then packets.
        val log = ZipInputStream(server.chunks.reduce(ByteArray::plus).inputStream()).run { nextEntry; readBytes() }
        assertEquals("c3b2a1", log.copyOfRange(5, 8).joinToString("") { "%02x".format(it) })
        assertEquals(7.toByte(), log[20])
        assertEquals(0x14.toByte(), log[23])
        assertEquals(1, sessions.totalSessionsToUpload) // the log, not its .meta
        val session = server.sessions.single()
        assertEquals("s1", session.getString("study"))
        assertEquals("c3b2a1", session.getString("device_id"))
        assertEquals("2.1" to "5.1.1.87", session.getString("device_hardware_version") to session.getString("device_firmware_version"))
        assertEquals(emptyList<String>(), logs.list()!!.toList())
    }

    @Test
    fun aRefusedKeyStaysIdleAndAChunkWithAnotherMd5StaysForTheNextHarvest() {
        val dump = File(logs, "abcdef_1700000000.log").apply { writeBytes(Random(1).nextBytes(600_000)) }
        sdk.authenticateWithAPIKey("key-2")
        waitFor { sdkStates.size == 2 }
        assertEquals(listOf(SdkState.Authenticating, SdkState.Idle), sdkStates)
        assertEquals(listOf(dump.name), logs.list()!!.toList())

        server.md5Suffix = "0"
        sdk.authenticateWithAPIKey("key-1")
        waitFor { uploads.any { it.first == EmpaSessionEvent.UPLOAD_ERROR } }
        assertEquals(1, server.chunks.size)
        assertEquals(listOf(dump.name, dump.name + ".z01", dump.name + ".zip"), logs.list()!!.sorted())
        assertTrue(server.sessions.isEmpty())
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The smallest stand-in for the SDK's endpoints, until the shared server answers them. */
    private class SdkServer(key: String, labels: String) {
        val chunks = CopyOnWriteArrayList<ByteArray>()
        val sessions = CopyOnWriteArrayList<JSONObject>()
        @Volatile var md5Suffix = ""
        private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val url = "http://127.0.0.1:${http.address.port}"

        init {
            http.createContext("/connect/link/api_login.php") {
                val ok = String(it.requestBody.readBytes()) == "api_key=$key"
                if (ok) it.responseHeaders.add("Set-Cookie", "PHPSESSID=s1; Path=/")
                reply(it, if (ok) """{"status":"ok"}""" else """{"status":"unauthorized"}""")
            }
            http.createContext("/connect/link/labels.dat") { reply(it, labels) }
            http.createContext("/upload_session_chunk.php") {
                val body = String(it.requestBody.readBytes(), Charsets.ISO_8859_1)
                val boundary = "--" + it.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
                val part = body.split(boundary).first { p -> p.contains("name=\"file\"") }
                val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                chunks += data
                reply(it, MessageDigest.getInstance("MD5").digest(data).joinToString("") { b -> "%02x".format(b) } + md5Suffix)
            }
            http.createContext("/connect/link/api_new_session.php") {
                sessions += JSONObject(String(it.requestBody.readBytes()))
                reply(it, """{"status":"ok"}""")
            }
            http.start()
        }

        private fun reply(exchange: HttpExchange, text: String) {
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        fun stop() = http.stop(0)
    }
}
