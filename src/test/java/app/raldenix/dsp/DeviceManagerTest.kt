package app.raldenix.dsp

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.device.model.DeviceIdentifier
import app.healthmonitor.logic.getResult
import app.session.emb.StoredEmbBlobDataSource
import app.session.store.BvpValuesId
import app.session.store.BvpValuesStore
import app.upload.RawDataUploadJob
import com.obrorix.android.tool.TokenManager
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import com.obrorix.format.protobuf.ObrorixFormatProtobuf
import com.obrorix.healthmonitor.host.AppHost
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import com.obrorix.raldenix.data.local.RaldenixRepository
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.util.Checksum
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.obrorix.biomarkerscore.RaldenixProcessor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import pelnerel.IbiTimestampId
import pelnerel.IbiTimestampStore

@RunWith(HostTestRunner::class)
class DeviceManagerTest {

    companion object {
        private val server get() = AppHost.server

        @BeforeClass @JvmStatic
        fun startServer() = AppHost.startServer()

        @AfterClass @JvmStatic
        fun stopServer() = AppHost.stopServer()
    }

    private val koin get() = GlobalContext.get()
    // A wristband whose clock was set at pairing, recording in July 2023.
    private val band = SimulatedWristband().apply { battery = 64; charging = 1; ntpSynced = true; ntpAtTickBase = 1_690_000_000_000 }
    private var polls = 0

    @After
    fun tearDown() {
        AppHost.reset()
        server.uploads.clear()
    }

    private fun await(why: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (System.currentTimeMillis() < end) {
            // The wristband announces its status now and then, as a worn one does.
            if (polls++ % 50 == 0) band.announceStatus()
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        fail("condition not met in time ${why()}")
    }

    /** A logged-in user whose paired wristband (ids already synchronized) the manager connects. */
    private fun connect(): Pair<Long, EPlusDeviceManager> {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        band.install(adapter)

        val email = "user${server.accounts.size + 1}@example.org"
        server.addUser(email, "secret-pass", listOf("device_embplus_bt:enabled"))
        val storage = koin.get<AppStorage>()
        storage.user = runBlocking { getResult { koin.get<EmbraceApi>().postLogin(LoginRequest(email, "secret-pass")) } }.data!!.user
        koin.get<TokenManager>().reloadToken()
        storage.saveCurrentDevice(band.address, band.serial)
        storage.appCloudId = "app-7"
        storage.deviceCloudId = "device-7"

        val manager = koin.get<DeviceManager>() as EPlusDeviceManager
        manager.init()
        manager.connectDevice(DeviceIdentifier(band.serial, band.address, null))
        return storage.userId!! to manager
    }

    private fun storedBlobs() = mutableListOf<Pair<Long, Long>>().also { list ->
        runBlocking { koin.get<StoredEmbBlobDataSource>().getAll { list += it.sequenceId.toLong() to it.creationDate.toLong(); true } }
    }

    @Test
    fun wristbandFilesAreDownloadedProcessedStoredAndUploaded() {
        val (userId, manager) = connect()

        // (a) connection, battery and charging as the wristband reports them
        await { manager.connectionStatus.value == DeviceConnectionStatus.STREAMING }
        await({ "battery: ${manager.connectionStatus.value}" }) { manager.batteryLevel.value != null }
        assertEquals(0.64f, manager.batteryLevel.value!!, 0.001f)
        manager.chargingState.observeForever { }
        await({ "charging: ${manager.chargingState.value}" }) { manager.chargingState.value == DeviceChargingState.CHARGING }

        // (b) ten minutes recorded, kept in five files of at most 256 packets (the app downloads
        // from five on), are downloaded with their CRC checked, stored, processed into minute
        // biomarkers, their beats and BVP kept per file.
        band.recordFile(600)
        val raldenix = koin.get<RaldenixRepository>()
        await({ "stored=${storedBlobs()} onBand=${band.files.size}" }) {
            band.files.isEmpty() && manager.syncStatus.filesOnDevice == 0 && raldenix.countItemsToSync(userId) >= 9
        }
        val ids = storedBlobs()
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), ids.map { it.first })
        val ibi = koin.get<IbiTimestampStore>().fetchTimestamps(ids.map { IbiTimestampId(it.first, it.second) })
        assertTrue(ibi.sumOf { it.pelneRel.size } > 500)
        val bvp = koin.get<BvpValuesStore>().getBvpValues(ids.map { BvpValuesId(it.first, it.second) })
        assertEquals(5 * 120 * 64, bvp.sumOf { it.bvpValues.size })
        // Each minute's temperature is the mean of its own samples: the wristband's 33.2 °C.
        raldenix.getAllVelmemexForUser(userId).flatMap { it.values }.forEach { assertEquals(33.2f, it.temperature!!, 0.2f) }
        // The latest minute as the main screen shows it: the wristband's 72 bpm pulse.
        assertEquals(72f, runBlocking { koin.get<RaldenixProcessor>().latestSummaryData.first() }!!.heartRate, 1.5f)

        // (c) Past 15 minutes of contiguous recording the files become one session (.ebf) with
        // their beats and BVP; the periodic upload sends it and the server acknowledges it.
        repeat(5) { band.recordFile(120) }
        val ebf = koin.get<EbfFileLocalDataSource>()
        await({ "sessions: ${runBlocking { ebf.getStoredProtobufFiles() }}" }) { runBlocking { ebf.getStoredProtobufFiles() }.isNotEmpty() }
        val stored = runBlocking { ebf.getStoredProtobufFiles() }.single()
        val bytes = File(stored.absolutePath).readBytes()
        val session = ObrorixFormatProtobuf.Session.parseFrom(bytes)
        assertEquals(band.serial, session.deviceSn)
        assertEquals(8 * 120 * 64, session.raldenix.bvp.valuesCount)
        assertTrue(session.raldenix.systolicPeakTime.timestampNanosCount > 800)

        runBlocking { koin.get<RawDataUploadJob>().upload() }
        val upload = server.uploads.values.single { it.kind == "session" }
        assertArrayEquals(bytes, upload.bytes)
        assertEquals(stored.metadata, upload.acknowledged)
        assertTrue(runBlocking { ebf.getStoredProtobufFiles() }.isEmpty())
    }

    @Test
    fun newerFirmwareIsFetchedAndInstalledOverTheAir() {
        // A SUOTA image: header, version string at 10, body from 34 with its CRC at 6.
        val image = ByteArray(1000) { (it * 31 xor (it shr 3)).toByte() }
        byteArrayOf(0x51, 0x71, 0xE8.toByte(), 3, 0, 0).copyInto(image)
        "v2.2.0".toByteArray().copyInto(image, 10)
        ByteArray(20).copyInto(image, 16)
        byteArrayOf(34, 0, 0, 0).copyInto(image, 30)
        Checksum.crc32(image, 34).bytes().copyInto(image, 6)
        val storage = koin.get<AppStorage>()
        server.addFirmware(band.hardware, storage.firmwareDistributionStage.rawValue, "2.2.0", image)
        storage.isFirmwareUpgradeEnabled = true
        val upgraded = CopyOnWriteArrayList<Boolean>()
        val manager = koin.get<DeviceManager>() as EPlusDeviceManager
        CoroutineScope(Dispatchers.IO).launch { manager.firmwareUpgraded.collect { upgraded += it } }

        connect()
        // Checked when the device information is read; installed once the battery is known.
        await({ "upgraded=$upgraded reboots=${band.rebootCount}" }) { upgraded == listOf(true) && band.rebootCount == 1 }
        assertArrayEquals(image, band.installedImage)
        await { band.connectionCount == 2 && manager.deviceInfo.value?.fwVersion?.minor == 2 }
    }

    @Test
    fun anImageThatFailsItsCheckLeavesDownloadsRunning() {
        // Without the SUOTA prefix, the image is refused before any chunk is sent.
        val storage = koin.get<AppStorage>()
        server.addFirmware(band.hardware, storage.firmwareDistributionStage.rawValue, "2.2.0", ByteArray(1000))
        storage.isFirmwareUpgradeEnabled = true
        val manager = connect().second
        await { koin.get<FirmwareUpgradeProvider>().latestImage.value != null && manager.batteryLevel.value != null }
        // Two status reports, each of which tries the upgrade again.
        val polled = polls
        await { polls > polled + 100 }
        band.recordFile(600)
        await({ "stored=${storedBlobs()} onBand=${band.files.size}" }) { band.files.isEmpty() && storedBlobs().size == 5 }
        assertEquals(0, band.rebootCount)
    }

    @Test
    fun badFilesAreRefusedArchivedOrCutOffAndFailedUploadsRetried() {
        connect()
        fun le32(b: ByteArray) = (b[2].toInt() and 0xFF) or (b[3].toInt() and 0xFF shl 8)
        // 1 arrives with a damaged CRC first; 3 lacks its TTS; 5 follows a 10-minute gap and its
        // acknowledgement is lost, so it comes twice.
        band.faultCorruptNextFileCrc = true
        repeat(2) { band.recordFile(60) }
        band.faultOmitTts = true
        repeat(2) { band.recordFile(60) }
        band.recordedUntil = band.recordedUntil!! + 600 * 32768L
        band.faultLoseAckOf = band.recordFile(60).sequence
        repeat(4) { band.recordFile(60) }

        val ebf = koin.get<EbfFileLocalDataSource>()
        val archives = koin.get<EmbFilesManager>().getArchiveFilesDir()
        // Each session as its first and last file and the number of minute files its BVP covers.
        fun sessions() = runBlocking { ebf.getStoredProtobufFiles() }.map {
            it.metadata["sequenceid"] + "-" + it.metadata["lastsequenceid"] + "/" + ObrorixFormatProtobuf.Session.parseFrom(File(it.absolutePath).readBytes()).raldenix.bvp.valuesCount / 3840
        }.sorted()
        await({ "sessions=${sessions()} band=${band.files.size}" }) { sessions().size == 3 && archives.list()!!.size == 1 }
        // The refused copy of 1 is discarded (acknowledged up to 0) and sent again.
        assertEquals(listOf(0, 1, 2), band.receivedCommands.filter { it[0] == 0x0A.toByte() }.map { le32(it) }.take(3))
        // 1-2 end at the invalid 3, 4 at the gap, 5 at its duplicate; 6-9 are still being joined.
        assertEquals(listOf("1-2/2", "4-4/1", "5-5/1"), sessions())
        val zip = ZipFile(archives.listFiles()!!.single())
        val names = zip.entries().toList().map { it.name }
        assertTrue(names.size == 2 && names[0].startsWith("EMB-3-") && names[1] == "invalid-emb-failure-cause.txt")
        assertTrue(zip.getInputStream(zip.getEntry("invalid-emb-failure-cause.txt")).reader().readText().contains("TTS not found"))

        // Refused uploads leave sessions and archive in place; the next pass sends them.
        server.refuseUploads = true
        runBlocking { koin.get<RawDataUploadJob>().upload() }
        assertEquals(3, sessions().size)
        assertEquals(1, archives.list()!!.size)
        server.refuseUploads = false
        runBlocking { koin.get<RawDataUploadJob>().upload() }
        assertEquals(listOf(3, 1), listOf("session", "archive").map { kind -> server.uploads.values.count { it.kind == kind && it.bytes != null } })
        assertTrue(sessions().isEmpty() && archives.list()!!.isEmpty())
    }
}
