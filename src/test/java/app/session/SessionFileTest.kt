/*
 * Exercises session encoding and the on-disk store for encoded sessions. A one-second
 * EmbraceBuffer is parsed from bytes built with the EmbFileBytes helpers.
 * SessionEncoder.buildSession then combines it with a user, PPG defaults, EDA parameters, peak
 * times and BVP data into a Session protobuf, which the first test reads back field by field. The
 * second test writes the serialized bytes through FileSystemEbfFileDataSource into a temporary
 * folder and checks the listing, metadata, counting and deletion, including a serial number that
 * contains an underscore.
 */
package app.session

import app.buffer.model.EdaReconstructionParams
import app.storage.ebf.FileSystemEbfFileDataSource
import com.obrorix.common.log.LogItem
import com.obrorix.common.log.Logger
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebuffer.Bytes
import com.obrorix.embracebuffer.EmbFileBytes
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_TICKS
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_UNIX_MS
import com.obrorix.embracebuffer.EmbFileBytes.packet
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.Session
import com.obrorix.healthmonitor.storage.FileManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SessionFileTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Ticks per second of device time: the buffer spans SYNC_TICKS to SYNC_TICKS + second, and the
     * tag asserted below sits at start + 1,000,000 µs.
     */
    private val second = 32768L
    /**
     * The session stores microseconds, so the sync point's milliseconds × 1000 give the value that
     * raw.acc's start is checked against.
     */
    private val startMicros = SYNC_UNIX_MS * 1000

    // one second of data; no gyroscope in the enabled signals
    private val buffer = EmbraceBuffer.parse(EmbFileBytes.file(3,
        EmbFileBytes.tts(SYNC_TICKS..SYNC_TICKS + second) +
            packet(0x51, Bytes().u16(1, 2, 3, 4, 5, 6).build()) +
            packet(0x53, Bytes().u16(946, 65535, 946, 0).build()) +
            packet(0x54, Bytes().u16(3200, 3000, 3328, 3001).build()) +
            Bytes().u8(0x55, 0, 0, 0).u64(SYNC_TICKS + second).build() +
            packet(0x56, Bytes().u8(1, 2, 3).build()) +
            packet(0x5A, Bytes().u64(SYNC_TICKS).u16(3900).u8(80, 1).u32(4096).u8(50).u16(4100, 2900).build()),
        config = EmbFileBytes.config(3, signals = 0x1D)), 9u)!!

    /**
     * Rebuilt with identical inputs on every call, so two calls give equal messages; the file test
     * relies on this when it compares the stored bytes with a fresh encode().
     */
    private fun encode() = SessionEncoder.buildSession(
        buffer, "ab12cd", 3600, User.createOrNull(7, Enrollment2("u1", "s1", "st1", "o1"))!!, false, HardwareVariant.P1,
        PPGDefaults.createDefaults(buffer.sensorConfiguration), EdaReconstructionParams.createDefault(),
        listOf(11L, 22L), BvpData(startMicros, 64f, listOf(0.5f, -0.5f)),
    )

    @Test
    fun encodesABufferIntoTheSessionMessage() {
        // The round trip through toByteArray and parseFrom checks the message as a reader would
        // see it, not only the in-memory builder result.
        val session = Session.parseFrom(encode().toByteArray())

        assertEquals(listOf(5, 1, 0), session.schemaVersion.let { listOf(it.major, it.minor, it.patch) })
        assertEquals(listOf(1, 2, 3), session.fwVersion.let { listOf(it.major, it.minor, it.patch) })
        // The serial "ab12cd" comes back upper-cased, while user id 7, timezone 3600 and the
        // enrollment's site id "s1" pass through unchanged.
        assertEquals(listOf("AB12CD", 7, 3600, "s1"), listOf(session.deviceSn, session.userId, session.timezone, session.enrollment.siteId))
        session.rawEnabled.run {
            assertEquals(listOf(true, false, true, true, true), listOf(isAccEnabled, isGyroEnabled, isEdaEnabled, isTemperatureEnabled, isPpgEnabled))
        }
        val raw = session.raw
        assertFalse(raw.hasGyro())
        assertEquals(listOf(1, 4), raw.acc.xList)
        // Two accelerometer samples over the one-second span give a sampling frequency of 2.
        assertEquals(2f, raw.acc.samplingFrequency)
        assertEquals(startMicros, raw.acc.timestampStart)
        assertEquals(listOf(4, -4, 32768, -32768), raw.acc.imuParams.let { listOf(it.physicalMax, it.physicalMin, it.digitalMax, it.digitalMin) })
        assertEquals(listOf(946, 946), raw.eda.tonicList)
        // A float computation, so it is compared within 1e-5: −0.303 × 3 + 0.0228 = −0.8862.
        assertEquals(-0.303f * 3f + 0.0228f, raw.eda.valuesList[0], 1e-5f)
        assertEquals(listOf(946, 100), listOf(raw.eda.edaParams.baselineDac, raw.eda.edaParams.baselineAdc))
        assertEquals(listOf(25f, 26f), raw.temperature.valuesList)
        assertEquals(listOf(startMicros + 1_000_000), raw.tag.valuesList)
        assertEquals(64f, raw.ppg.samplingFrequency)
        // The PPG raw bytes are carried over from the parsed buffer unchanged.
        assertArrayEquals(buffer.dataBuffer.ppgsRawData, raw.ppg.rawData.toByteArray())
        assertEquals(listOf(0x02, 0x08, 0x12), raw.ppg.ppgParams.mappingList) // green, red, IR
        assertEquals((1..9).toList(), raw.ppg.ppgParams.currentList)
        assertEquals(listOf(1, 3900, 80, 4096, 50), raw.system.let {
            listOf(it.getChargeStatus(0), it.getEmbBatteryVoltage(0), it.getEmbBatteryLevel(0), it.getEmbMemoryFree(0), it.getEmbMemoryLevel(0))
        })

        assertEquals(listOf(0.5f, -0.5f), session.raldenix.bvp.valuesList)
        assertEquals(listOf(11L, 22L), session.raldenix.systolicPeakTime.timestampNanosList)
        // start and end markers share one sync point
        assertEquals(listOf(SYNC_TICKS, SYNC_UNIX_MS), session.timeSync.syncTimeMarkersList.map { it.deviceTicks } +
            session.timeSync.syncTimeMarkersList.map { it.ntpUnix })
        // The IMU time-sync entry covers exactly one second of ticks and counts the same 2 samples
        // as acc.
        session.timeSync.getTts(0).imu.run { assertEquals(listOf(SYNC_TICKS, SYNC_TICKS + second, 2L), listOf(tickStart, tickStop, numSamples.toLong())) }
    }

    @Test
    fun storesListsAndDeletesEbfFiles() = runBlocking {
        // Installs a logger that drops every item, so logging from the data source has a target
        // and prints nothing.
        LoggerUtils.init(object : Logger {
            override fun d(vararg items: LogItem) {}
            override fun i(vararg items: LogItem) {}
            override fun w(vararg items: LogItem) {}
            override fun e(vararg items: LogItem) {}
        })
        val dir = tmp.newFolder("protobufs")
        // Every directory points at the same folder and each I/O method goes straight to
        // java.io.File, so what the source writes is plain on disk.
        val source = FileSystemEbfFileDataSource(object : FileManager {
            override val archiveFilesDir = dir
            override val legacyArchivesDir = dir
            override val protobufFilesDir = dir
            override fun readBytes(file: File) = file.readBytes()
            override fun readText(file: File) = file.readText()
            override fun writeBytes(bytes: ByteArray, file: File) = file.writeBytes(bytes)
            override fun writeText(text: String, file: File) = file.writeText(text)
        })
        val bytes = encode().toByteArray()

        source.storeProtobuf(1_700_000_000_000, "AB12CD", bytes, mapOf("sessionId" to "9-7"))
        // This folder's name has the same shape as a stored one but carries no metadata, so it is
        // left out of the listing; single() would fail if it were not.
        File(dir, "XY_5").apply { mkdirs(); File(this, "5.ebf").writeBytes(bytes) } // no metadata: skipped

        val stored = source.getStoredProtobufFiles().single()
        assertEquals(listOf(1_700_000_000_000, "AB12CD", mapOf("sessionId" to "9-7")), listOf(stored.timestamp, stored.deviceSerialNumber, stored.metadata))
        // The comparison with a fresh encode() works because protobuf messages compare by content.
        assertEquals(encode(), Session.parseFrom(File(stored.absolutePath).readBytes()))
        assertEquals(1, source.getStoredProtobufFilesCount())
        // The delete reports true, and the count drops from 1 to 0.
        assertTrue(source.deleteProtobufFile(stored))
        assertEquals(0, source.getStoredProtobufFilesCount())

        // A serial may itself hold "_".
        source.storeProtobuf(1_700_000_000_000, "AB_12", bytes, mapOf("sessionId" to "9-8"))
        val underscored = source.getStoredProtobufFiles().single()
        // The serial is read back whole, so an underscore inside a serial survives the file
        // naming.
        assertEquals("AB_12", underscored.deviceSerialNumber)
        assertTrue(source.deleteProtobufFile(underscored))
    }
}
