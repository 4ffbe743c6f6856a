/*
 * Exercises the protocol handlers end to end over a connected simulated band: status updates with
 * clock correction, time sync, EDA parameter reads, recording setup, file download with retries,
 * tagging, SpO2 calibration, command failures and firmware upgrade. Each test calls connect()
 * first, then builds a handler from the control's router, the control and the central's queue, and
 * registers it with the control where it needs replies. Suspending calls go through call() so the
 * main looper keeps running while they wait. The band keeps every command it receives, and
 * commands() filters them by id to check what was sent and in what order.
 */
package com.obrorix.embracebluetooth

import android.app.Application
import com.obrorix.embracebluetooth.core.EmbraceDataMode
import com.obrorix.embracebluetooth.core.EmbraceDeviceFlags
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdate
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdateReceiver
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.core.leUInt32
import com.obrorix.embracebluetooth.embraceplus.EmbBlob
import com.obrorix.embracebluetooth.embraceplus.EmbTransfer
import com.obrorix.embracebluetooth.embraceplus.EmbraceDownloadHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceDownloadHandlerDelegate
import com.obrorix.embracebluetooth.embraceplus.EmbraceEDAHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceHandlersCoordinator
import com.obrorix.embracebluetooth.embraceplus.EmbraceRecordingHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceStatusUpdateHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampWatchdogImpl
import com.obrorix.embracebluetooth.embraceplus.NTPFirmwareError
import com.obrorix.embracebluetooth.embraceplus.NTPTimeAccuracy
import com.obrorix.embracebluetooth.embraceplus.NTPTimeProvider
import com.obrorix.embracebluetooth.embraceplus.SensorConfiguration
import com.obrorix.embracebluetooth.embraceplus.TimestampProcedureError
import com.obrorix.embracebluetooth.embraceplus.spo2.EmbraceSpO2CalibrationHandler
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationStatus
import com.obrorix.embracebluetooth.model.FirmwareVersion
import com.obrorix.embracebluetooth.util.Checksum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmbraceProtocolTest : WristbandTestSupport() {

    /**
     * A getter rather than a stored value: control is a lateinit set only by connect(), so reading
     * it when the test class is constructed would throw.
     */
    private val queue get() = control.embraceCentral.bluetoothCentral.queue

    /**
     * The handler is registered with the control and given a time source that returns the phone
     * clock in seconds as a Double, for example 1700000000.5 for 1700000000500 ms.
     */
    private fun timestampHandler() = EmbraceTimestampHandler(control.router, control, queue, EmbraceTimestampWatchdogImpl()).also {
        control.registerProtocolHandler(it)
        it.timeProvider = object : NTPTimeProvider {
            override suspend fun time(): Double = System.currentTimeMillis() / 1000.0
        }
    }

    /**
     * The first byte of each command is its id; masking with 0xFF reads it unsigned, so ids of
     * 0x80 and above, such as 0x8E, compare equal to the Int literal.
     */
    private fun commands(id: Int) = band.receivedCommands.filter { (it[0].toInt() and 0xFF) == id }

    @Test
    fun statusUpdatesReportTheDeviceAndCorrectItsClock() {
        connect()
        // One stored file, so the status is expected to report a file count of 1.
        band.recordFile(seconds = 30)
        val handler = EmbraceStatusUpdateHandler(control.router, control, queue)
        control.registerProtocolHandler(handler)
        val updates = CopyOnWriteArrayList<EmbraceStatusUpdate>()
        handler.registerStatusUpdateReceiver(object : EmbraceStatusUpdateReceiver {
            override fun onStatusReceived(status: EmbraceStatusUpdate) { updates.add(status) }
        })

        var done: Boolean? = null
        handler.trigger { done = it }
        // The wait covers both the result callback and the band's receipt of the 0x01 reply, so
        // the assertions below see both.
        await { done != null && commands(0x01).size == 1 }
        assertEquals(true, done)
        val update = updates.single()
        assertEquals(1, update.fileCount)
        assertEquals(87.0, update.battery.level, 0.0)
        assertEquals(EmbraceDataMode.None, update.dataMode)
        assertTrue(update.deviceFlags.contains(EmbraceDeviceFlags.Flag.values().first { it.rawValue.toInt() == 1 }))
        // The device was an hour behind: the reply carried the phone's clock and the device took it.
        assertEquals(10, commands(0x01).single().size)
        // The expected local time is the phone's wall-clock time with its zone dropped and read as
        // UTC: for example 12:00 at UTC+1 becomes 12:00Z. A difference of up to 2 s is allowed.
        val localAsUtc = ZonedDateTime.now().withZoneSameLocal(ZoneOffset.UTC).toEpochSecond()
        assertTrue(abs(band.localTime - localAsUtc) <= 2)

        done = null
        handler.trigger { done = it }
        await { done != null && commands(0x01).size == 2 }
        // No drift any more: the acknowledgement has no payload.
        assertEquals(2, commands(0x01)[1].size)
    }

    @Test
    fun timeSyncMapsDeviceTicksToNtpAndReportsARejectedStep() {
        connect()
        val handler = timestampHandler()
        val ntp = call { handler.refreshTime(true, NTPTimeAccuracy.REDUCED) }
        assertTrue(band.ntpSynced)
        val telemetry = handler.lastNTPTelemetry!!
        // The device's NTP at t7 comes from the t4 and deltaTrans the phone sent in step 2.
        assertEquals(band.ntpAt(telemetry.t7.toLong()).toULong(), telemetry.t7NTP)
        assertTrue(ntp > 0)

        // The band answers step 2 with -2; the assertion expects this to come back as a firmware
        // InvalidStep error.
        band.faultRejectTimeSyncStep = 2 to -2
        // runCatching keeps the exception as a value, so the deferred inside call() completes
        // normally and the error can be compared.
        val error = call { runCatching { handler.refreshTime(true, NTPTimeAccuracy.REDUCED) }.exceptionOrNull() }
        assertEquals(NTPFirmwareError.Firmware(TimestampProcedureError.InvalidStep), error)
    }

    @Test
    fun edaParametersAreReadStoredAndDeviceErrorsFail() {
        connect()
        val handler = EmbraceEDAHandler(control.router, control, queue)
        // getEdaParameters reports through a callback, so it is wrapped in
        // suspendCancellableCoroutine to be awaited through call(); the Kotlin Result carries the
        // library's own Result.
        val result = call { kotlinx.coroutines.suspendCancellableCoroutine { c -> handler.getEdaParameters { c.resumeWith(kotlin.Result.success(it)) } } }
        val parameters = (result as Result.Success).value
        assertEquals(band.edaCalibrationA, parameters.calibration.a)
        assertEquals(band.edaCalibrationB, parameters.calibration.b)
        assertEquals(band.edaFirstTransDac.toLong(), parameters.characterization.firstTransDacCode)
        assertEquals(band.edaMidLevel, parameters.characterization.midLevel)
        // After a successful read the handler no longer flags the parameters as required.
        assertFalse(handler.requireParameters)

        // With the band answering the EDA read with error -3, the same request ends in Failure.
        band.faultEdaError = -3
        val failed = call { kotlinx.coroutines.suspendCancellableCoroutine { c -> handler.getEdaParameters { c.resumeWith(kotlin.Result.success(it)) } } }
        assertTrue(failed is Result.Failure)
    }

    @Test
    fun recordingStartsAfterTimeSyncWithTheSensorConfiguration() {
        connect()
        // No extra bytes and the default sensor configuration; the band is later checked to hold
        // exactly this configuration's bytes.
        val recording = EmbraceRecordingHandler(control.router, control, queue, ubyteArrayOf(), SensorConfiguration.dataCollectionDefault)
        recording.timestampHandler = timestampHandler()
        // The timestamp handler and active are both set before ensureRecording runs in legacy
        // mode.
        recording.active = true
        call { recording.ensureRecording(useLegacy = true) }

        // The commands complete on their write acknowledgement; the device acts on them right after.
        await { band.dataMode == 2 }
        assertTrue(band.ntpSynced)
        assertEquals(SensorConfiguration.dataCollectionDefault.getBytes().toList(), band.sensorConfig.toList())
        // Only these three ids are kept; the band must have seen exactly two 0x8D commands, then
        // 0x84, then 0x82, with none repeated.
        val order = band.receivedCommands.map { it[0].toInt() and 0xFF }.filter { it in listOf(0x8D, 0x84, 0x82) }
        assertEquals(listOf(0x8D, 0x8D, 0x84, 0x82), order)
    }

    /**
     * Records what the download handler reports: each blob it creates, the sequence of each file
     * that fails validation, and the success flag of the last sync end. The lists are
     * copy-on-write, so the test thread can read them while another thread adds to them.
     */
    private class Delegate : EmbraceDownloadHandlerDelegate {
        val blobs = CopyOnWriteArrayList<EmbBlob>()
        val rejected = CopyOnWriteArrayList<UInt>()
        var ended: Boolean? = null
        override fun onStartSyncing() {}
        override fun onEndSyncing(success: Boolean, reason: EmbTransfer.InterruptReason?) { ended = success }
        override fun onEmbBlobCreated(embBlob: EmbBlob) { blobs.add(embBlob) }
        // The file ends with the CRC-32 of everything before it.
        override fun onEmbBlobValidation(data: ByteArray, sequence: UInt): EmbraceDownloadHandler.ValidationResult {
            // The last 4 bytes hold the stored CRC; for a 1000-byte file, bytes 0 to 995 are
            // checksummed and compared with bytes 996 to 999.
            val stored = data.leUInt32(data.size - 4)
            val computed = Checksum.crc32(data.copyOf(data.size - 4))
            if (stored == computed) return EmbraceDownloadHandler.ValidationResult.Valid
            rejected.add(sequence)
            return EmbraceDownloadHandler.ValidationResult.InvalidChecksum(computed, stored)
        }
        /**
         * The sequence of the newest blob, or null until one has been created.
         */
        override val lastEmbBlobSequenceId: UInt? get() = blobs.lastOrNull()?.sequenceId
    }

    /**
     * Each download handler is registered with the control, reports to the given delegate, and has
     * automatic sync on with a file count of 1.
     */
    private fun downloadHandler(delegate: Delegate) = EmbraceDownloadHandler(control.router, control, queue).also {
        control.registerProtocolHandler(it)
        it.delegate = delegate
        it.isAutomaticSyncEnabled = true
        it.syncFilesCount = 1
    }

    @Test
    fun downloadsEveryFileWithItsCrcAndTheDeviceDropsAcknowledgedFiles() {
        connect()
        // 80 s of signals take about 160 packets, past the signed range of the packet index.
        val first = band.recordFile(seconds = 80)
        val second = band.recordFile(seconds = 45)
        val delegate = Delegate()
        val handler = downloadHandler(delegate)

        // With two files on the band, the request is expected to return true.
        assertTrue(handler.requestSyncIfNeeded(2))
        await(stepMs = 50) { delegate.ended != null }

        assertEquals(true, delegate.ended)
        assertEquals(listOf(first.sequence, second.sequence), delegate.blobs.map { it.sequenceId })
        assertEquals(first.content.toList(), delegate.blobs[0].contentData!!.toList())
        // Each acknowledged file is removed from the band, so none are left once the sync ends.
        assertTrue(band.files.isEmpty())
    }

    @Test
    fun downloadRetriesAFileWithABadCrcOrAMissingPacket() {
        connect()
        val file = band.recordFile(seconds = 120)
        // The first file's CRC is damaged once: it is rejected, then accepted, so rejected and
        // blobs each hold its sequence exactly once.
        band.faultCorruptNextFileCrc = true
        val delegate = Delegate()
        val handler = downloadHandler(delegate)

        handler.requestSyncIfNeeded(1)
        await(stepMs = 100) { delegate.ended != null }
        assertEquals(listOf(file.sequence), delegate.rejected.toList())
        assertEquals(listOf(file.sequence), delegate.blobs.map { it.sequenceId })

        val next = band.recordFile(seconds = 120)
        band.faultDropContentPacket = 2
        // Reset so that the wait below ends on the second sync rather than on the first sync's
        // stored result.
        delegate.ended = null
        handler.requestSyncIfNeeded(1)
        await(stepMs = 100) { delegate.ended != null }
        // The incomplete copy never reaches validation; the resent one does.
        assertEquals(listOf(file.sequence, next.sequence), delegate.blobs.map { it.sequenceId })
        assertEquals(1, delegate.rejected.size)
        assertTrue(commands(0x87).size >= 4)
        assertTrue(band.files.isEmpty())
    }

    @Test
    fun taggingAnEventIsRecordedInTheNextFile() {
        connect()
        // an empty notification ahead of the reply is passed over
        band.faultEmptyNotification = true
        // 0x8B is sent directly with an empty reply handler; the band is expected to hold one
        // pending tag afterwards.
        val result = call { control.executeSynchronously(EmbraceCommand(0x8Bu)) {} }
        assertTrue(result is Result.Success)
        assertEquals(1, band.tags.size)
        val content = band.recordFile(seconds = 10).content
        // A tag packet: id 0x55, a counter, length 8 and the tick of the event.
        assertTrue((0 until content.size - 12).any { content[it] == 0x55.toByte() && content[it + 2] == 8.toByte() && content[it + 3] == 0.toByte() })
        // Once the tag has been written into a file, the band no longer holds it.
        assertTrue(band.tags.isEmpty())
    }

    @Test
    fun spo2CalibrationReportsBothChannelsAndContinuesWhenBlocked() {
        connect()
        // The calibration handler shares a timestamp handler built by the test; startCalibration
        // is expected to return true.
        val handler = EmbraceSpO2CalibrationHandler(queue, control.router, control, timestampHandler())
        assertTrue(call { handler.startCalibration() })
        handler.requestStatus()
        // Waiting on the red channel alone is enough: the same status is expected to bring red
        // BLOCKED and infrared DONE with the band's second current value.
        await { handler.redChannel.value.status != SpO2CalibrationStatus.NOT_ACTIVE }
        assertEquals(SpO2CalibrationStatus.BLOCKED, handler.redChannel.value.status)
        assertEquals(SpO2CalibrationStatus.DONE, handler.infraredChannel.value.status)
        assertEquals(band.spo2Current[1], handler.infraredChannel.value.current)

        // Continuing past the block lets red finish with the band's first current value; once both
        // channels are done, a further continue returns false.
        assertTrue(call { handler.continueCalibration() })
        handler.requestStatus()
        await { handler.redChannel.value.status == SpO2CalibrationStatus.DONE }
        assertEquals(band.spo2Current[0], handler.redChannel.value.current)
        assertFalse(call { handler.continueCalibration() })
    }

    @Test
    fun aRefusedWriteOrALinkDropWhileAwaitingTheReplyFailsTheCommand() {
        connect()
        // A refused write fails the 0x8B command with WriteFailed, and the band records no tag.
        band.faultRejectNextWrite = true
        val refused = call { control.executeSynchronously(EmbraceCommand(0x8Bu)) {} }
        assertEquals(Result.Failure(EmbraceCommandExecuteError.WriteFailed), refused)
        assertTrue(band.tags.isEmpty())

        // The band drops the link on receiving 0x8E, which the EDA read sends; the read then fails
        // and no parameters are stored.
        band.faultDisconnectOnCommand = 0x8E
        val edaHandler = EmbraceEDAHandler(control.router, control, queue)
        val result = call { kotlinx.coroutines.suspendCancellableCoroutine { c -> edaHandler.getEdaParameters { c.resumeWith(kotlin.Result.success(it)) } } }
        assertTrue(result is Result.Failure)
        assertNull(edaHandler.edaParameters)
        // The central reconnects without help from the test; connections = 2 waits for that second
        // link to be ready.
        awaitReady(connections = 2)
    }

    /**
     * Builds an image in the layout the upgrade checks: two fixed header bytes, the size from byte
     * 2, the CRC-32 at byte 6, the version text from byte 10 and 34 at byte 30, then filler from
     * byte 34 on. The CRC is written last because, with offset 34, it covers only the filler.
     */
    private fun firmwareImage(version: String, size: Int = 1000): ByteArray {
        val image = ByteArray(size)
        image[0] = 0x51
        image[1] = 0x71
        size.bytes().copyInto(image, 2)
        version.toByteArray().copyInto(image, 10)
        34.bytes().copyInto(image, 30)
        // A fixed pattern, so the image and its CRC are identical on every run.
        for (i in 34 until size) image[i] = (i * 31 xor (i shr 3)).toByte()
        Checksum.crc32(image, 34).bytes().copyInto(image, 6)
        return image
    }

    @Test
    fun firmwareUpgradeSendsAckedChunksThenTheDeviceChecksTheCrcAndReboots() {
        connect()
        val events = CopyOnWriteArrayList<EmbracePlusControl.SUOTAProgressStatus>()
        control.registerSUOTAStatusReceiver(object : EmbraceSUOTAStatusReceiver {
            override fun onSUOTAStatusChanged(status: EmbracePlusControl.SUOTAProgressStatus) { events.add(status) }
        })
        val version = FirmwareVersion("2.2.0")!!
        val image = firmwareImage("v2.2.0")

        // Flipping one bit of byte 500, inside the range the CRC covers, makes upgradeFirmware
        // throw InvalidImageCRC at once.
        val damaged = image.copyOf().also { it[500] = (it[500].toInt() xor 1).toByte() }
        assertThrows(EmbraceSUOTAControl.SUOTAError.InvalidImageCRC::class.java) {
            control.upgradeFirmware(EmbracePlusControl.SUOTAImage(version, damaged))
        }

        // A chunk damaged on the way: the device's own check fails and it says so.
        band.faultCorruptFirmwareChunk = true
        assertTrue(control.upgradeFirmware(EmbracePlusControl.SUOTAImage(version, image)))
        await { events.lastOrNull() is EmbracePlusControl.SUOTAProgressStatus.Complete }
        // With a chunk damaged in transit, the upgrade still returns true and ends with a Complete
        // status that carries a CRC failure instead of throwing.
        assertEquals(SUOTAFailure.CRC, (events.last() as EmbracePlusControl.SUOTAProgressStatus.Complete).error)

        events.clear()
        // The same image sent again is expected to complete with no error, to be installed byte
        // for byte and to make the band reboot once.
        assertTrue(control.upgradeFirmware(EmbracePlusControl.SUOTAImage(version, image)))
        await(stepMs = 50) { band.rebootCount == 1 }
        assertEquals(EmbracePlusControl.SUOTAProgressStatus.Complete(null), events.last())
        // The last Sending progress must be exactly 1.0.
        assertEquals(1.0, events.filterIsInstance<EmbracePlusControl.SUOTAProgressStatus.Sending>().last().progress, 0.0)
        assertEquals(image.toList(), band.installedImage!!.toList())
        // After the reboot the central connects a second time and reads the new firmware revision.
        await { band.connectionCount == 2 && control.embraceCentral.deviceInformation?.firmwareRevision == "2.2.0" }
    }

    @Test
    fun statusUpdatesDriveEdaReadingRecordingAndFileSync() {
        connect()
        val status = EmbraceStatusUpdateHandler(control.router, control, queue)
        val download = downloadHandler(Delegate())
        val recording = EmbraceRecordingHandler(control.router, control, queue, ubyteArrayOf())
        val timestamp = timestampHandler()
        val eda = EmbraceEDAHandler(control.router, control, queue)
        // The coordinator is given the download, recording, timestamp, EDA and SpO2 handlers. It
        // then receives each status update and, before the first one, the current device
        // information.
        val coordinator = EmbraceHandlersCoordinator(download, recording, timestamp, eda,
            EmbraceSpO2CalibrationHandler(queue, control.router, control, timestamp))
        status.registerStatusUpdateReceiver(coordinator)
        coordinator.onDeviceInfoChanged(control.embraceCentral.deviceInformation)
        recording.timestampHandler = timestamp
        recording.active = true
        band.recordFile(seconds = 60)

        // First status: EDA parameters are read, then recording is set up and the pass stops.
        status.trigger()
        // First pass: the wait ends once the band's data mode is 2 and recording is no longer
        // enabling; one 0x8E has been sent and the file is still on the band.
        await { band.dataMode == 2 && !recording.enabling }
        assertEquals(1, commands(0x8E).size)
        assertTrue(band.files.isNotEmpty())

        // Next status (once the first pass has returned): nothing left to set up, so the stored
        // file is downloaded.
        Thread.sleep(50)
        status.trigger()
        await(stepMs = 50) { band.files.isEmpty() }
        // Still one 0x8E and one 0x82: the second pass neither reads the EDA parameters again nor
        // repeats the recording setup, and it only downloads the file.
        assertEquals(1, commands(0x8E).size)
        assertEquals(1, commands(0x82).size)
    }
}
