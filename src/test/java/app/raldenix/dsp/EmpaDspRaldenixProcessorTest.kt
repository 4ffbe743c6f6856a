/*
 * Builds raw wristband buffers byte by byte with EmbFileBytes and feeds them through
 * EmpaDspRaldenixProcessor into a RaldenixProcessorImpl core whose log messages are captured.
 * setUp gives every test a fresh core, with its contiguity watchdog on the app's shared
 * preferences, and an EDA parameters source already holding one set; tearDown deinitializes the
 * core. One test checks minute summaries, beat times and BVP values from one buffer and that each
 * is handed out once. The other checks that a buffer with mismatched rates is skipped and that a
 * later, non-contiguous buffer restarts the core and logs the gap.
 */
package app.raldenix.dsp

import android.app.Application
import android.content.Context
import app.logging2.CompositeLogger
import app.velmemex.core.RaldenixException
import com.obrorix.common.util.LoggerUtils
import com.obrorix.biomarkerscore.DSPProcessingMode
import com.obrorix.biomarkerscore.DSPSamplingRate
import com.obrorix.biomarkerscore.DSPTemperatureRate
import com.obrorix.biomarkerscore.LoggerLevel
import com.obrorix.biomarkerscore.RaldenixContiguityWatchdog
import com.obrorix.biomarkerscore.RaldenixProcessorImpl
import com.obrorix.biomarkerscore.RaldenixProcessorLogger
import com.obrorix.embracebluetooth.embraceplus.EDACalibration
import com.obrorix.embracebluetooth.embraceplus.EDACharacterization
import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import com.obrorix.embracebuffer.Bytes
import com.obrorix.embracebuffer.EmbFileBytes
import com.obrorix.embracebuffer.EmbraceBuffer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.math.PI
import kotlin.math.sin

/** Buffers built byte by byte go through the DSP adapter into the native processor (stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmpaDspRaldenixProcessorTest {

    /**
     * Every log message with its data, searched later for the discontinuity report.
     */
    private val logs = mutableListOf<Pair<String, Map<String, Any>?>>()
    private val logger = object : RaldenixProcessorLogger {
        override fun log(level: LoggerLevel, message: String, data: Map<String, Any>?) {
            logs += message to data
        }
    }
    private lateinit var core: RaldenixProcessorImpl
    private lateinit var processor: EmpaDspRaldenixProcessor

    @Before
    fun setUp() {
        LoggerUtils.init(CompositeLogger(emptyList()))
        // The watchdog's preferences are a shared static, set before the core is created.
        RaldenixContiguityWatchdog.sharedPreferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.obrorix.RaldenixCore.prefs", Context.MODE_PRIVATE)
        core = RaldenixProcessorImpl(RaldenixContiguityWatchdog(logger), logger)
        val eda = EdaParametersSource()
        // The EDA parameters are emitted before the processor is built, so they are there when the
        // first buffer arrives.
        eda.edaParameters.tryEmit(
            EDAParameters(EDACharacterization(473f, 266f, 82f, 15, 1), EDACalibration(-0.3f, 0.02f), ByteArray(0))
        )
        processor = EmpaDspRaldenixProcessor(core, eda)
    }

    @After
    fun tearDown() = core.deinitialize()

    /**
     * [seconds] of 64 Hz recording from [startTicks]: a 75 bpm pulse on the green PPG, 32 °C, and
     * the wrist moving during seconds 40-99 only.
     */
    private fun buffer(seq: Int, startTicks: Long, seconds: Int = 150, acc: Int = 0x25): EmbraceRawDataBuffer {
        // Sample count at 64 Hz, e.g. 9600 for the default 150 seconds.
        val n = seconds * 64
        val imu = Bytes()
        val green = Bytes()
        for (i in 0 until n) {
            // i / 64 is the second of the sample, so movement covers seconds 40 to 99.
            val moving = i / 64 in 40 until 100
            // The third IMU value alternates 1200 and 1000 on alternate samples while moving and
            // stays at 1000 otherwise.
            imu.u16(0, 0, if (moving && i % 2 == 0) 1200 else 1000)
            // A 1.25 Hz sine, 75 beats a minute, of amplitude 5000 around 100000, written as three
            // bytes lowest first.
            val v = 100_000 + (5_000 * sin(2 * PI * 1.25 * i / 64)).toInt()
            green.u8(v and 0xFF, (v shr 8) and 0xFF, v shr 16)
        }
        // EDA and temperature take four samples a second, and 32 * 128 is read back as 32 °C in
        // the summaries.
        val eda = Bytes().apply { repeat(seconds * 4) { u16(900, 30_000) } }
        val temp = Bytes().apply { repeat(seconds * 4) { u16(32 * 128, 30 * 128) } }
        // Ticks run at 32768 a second, so 150 seconds end 4,915,200 ticks after the start.
        val end = startTicks + seconds * 32768L
        val content = EmbFileBytes.tts(imu = startTicks..end) +
            EmbFileBytes.packet(0x51, imu.build()) + EmbFileBytes.packet(0x53, eda.build()) +
            EmbFileBytes.packet(0x54, temp.build()) + EmbFileBytes.packet(0x56, green.build())
        // `acc` goes into the file config; the other value used in the tests yields an IMU rate
        // the core refuses.
        val bytes = EmbFileBytes.file(3, content, startTicks, end, EmbFileBytes.config(3, acc))
        // parse gives null for a file it cannot read, and the !! then fails the test.
        return EmbraceRawDataBuffer(EmbraceBuffer.parse(bytes, seq.toUInt())!!)
    }

    @Test
    fun bufferGivesMinuteSummariesBeatsAndBvp() = runBlocking {
        // The recording starts 20 s into a minute: minutes 0 and 1 are complete, minute 2 is not.
        assertTrue(processor.appendData(buffer(1, EmbFileBytes.SYNC_TICKS)))

        val summaries = processor.getRaldenix()
        // Summary timestamps are minute starts, the sync time floored to a whole minute, so
        // 125_000 ms becomes 120_000.
        val minute0 = EmbFileBytes.SYNC_UNIX_MS / 60_000 * 60_000
        assertEquals(listOf(minute0, minute0 + 60_000), summaries.map { it.timestamp })
        summaries.forEach {
            assertEquals(75f, it.heartRate, 1f)
            assertEquals(32f, it.temperature, 0.01f)
            assertEquals(100, it.onWrist)
            assertEquals(100, it.ppgQuality)
        }
        // The recording's first 40 seconds hold no movement, so the first minute has no activity
        // counts.
        assertEquals(0, summaries[0].activityCounts)
        // The second minute covers recording seconds 40 to 99, where the IMU alternates.
        assertTrue(summaries[1].activityCounts > 1000 && summaries[1].stdAccelerometers > 90f)

        val beats = processor.getPelneRel()
        // 150 seconds at 1.25 beats a second gives about 187.5 beats, within two.
        assertEquals(150 * 1.25, beats.size.toDouble(), 2.0)
        // Beat times are in nanoseconds; at 75 bpm consecutive beats are 800 ms apart, allowed 770
        // to 830.
        val intervalsMs = beats.toList().zipWithNext { a, b -> (b - a) / 1_000_000 }
        assertTrue(intervalsMs.all { it in 770L..830L })

        val bvp = processor.getBvpValues()
        // The BVP start is in microseconds, the sync time in milliseconds times 1000.
        assertEquals(EmbFileBytes.SYNC_UNIX_MS * 1000, bvp.startTimestamp)
        // One BVP value per 64 Hz sample, 9600 in all.
        assertEquals(150 * 64, bvp.values.size)
        assertEquals(32f, core.latestTemperature.first()!!.value.toFloat(), 0.01f)
        // Handed over once.
        assertEquals(0, processor.getPelneRel().size)
    }

    @Test
    fun unusableAndNonContiguousBuffers() = runBlocking {
        // IMU at 104 Hz but PPG at 64 Hz: skipped, the core is not set up.
        assertFalse(processor.appendData(buffer(1, EmbFileBytes.SYNC_TICKS, acc = 0x23)))
        // A skipped buffer leaves the core uninitialized.
        assertFalse(core.initialized)

        assertTrue(processor.appendData(buffer(1, EmbFileBytes.SYNC_TICKS)))
        // After a usable buffer the core is already set up, so setting it up again throws.
        assertThrows(RaldenixException.InvalidInputException::class.java) {
            core.initializeForEmbracePlus(DSPProcessingMode.FULL, DSPSamplingRate.HZ_64, DSPTemperatureRate.HZ_4, 0u, 0u, true)
        }
        // Draining the summaries here means the next read returns only the later buffer's.
        processor.getRaldenix()

        // Ten minutes later, not following on: the core restarts from this buffer, and the gap in
        // the minute summaries is reported.
        assertTrue(processor.appendData(buffer(3, EmbFileBytes.SYNC_TICKS + 600 * 32768L)))
        val summaries = processor.getRaldenix()
        val minute10 = (EmbFileBytes.SYNC_UNIX_MS + 600_000) / 60_000 * 60_000
        assertEquals(listOf(minute10, minute10 + 60_000), summaries.map { it.timestamp })
        val hole = logs.single { it.first.contains("discontinuity") }.second!!
        assertEquals("HOLE", hole["condition"])
        // The previous last summary was one minute past the first; the new one sits ten minutes
        // past it, so the reported gap is 600_000 - 60_000 = 540_000 ms.
        assertEquals(600_000L - 60_000L, hole["timestamp-diff"])
    }
}
