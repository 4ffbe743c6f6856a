package app.raldenix.dsp

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.device.model.DeviceIdentifier
import app.session.emb.StoredEmbBlobDataSource
import com.obrorix.embrace.datamodel.User
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.storage.AppStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

@RunWith(HostTestRunner::class)
class DeviceManagerTest {

    @After
    fun tearDown() = stopKoin()

    private fun await(why: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        fail("condition not met in time ${why()}")
    }

    @Test
    fun connectedWristbandReportsStatusAndItsFilesAreDownloaded() {
        val koin = GlobalContext.get()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        // A wristband whose clock was set at pairing, so no time sync stands before the download.
        val band = SimulatedWristband().apply { battery = 64; charging = 1; ntpSynced = true }
        band.install(adapter)

        // A logged-in user with a paired wristband whose ids are already synchronized.
        val storage = koin.get<AppStorage>()
        storage.user = User().apply { id = 7L; email = "user@example.org" }
        storage.saveCurrentDevice(band.address, band.serial)
        storage.appCloudId = "app-7"
        storage.deviceCloudId = "device-7"

        val manager = koin.get<DeviceManager>() as EPlusDeviceManager
        manager.init()
        manager.connectDevice(DeviceIdentifier(band.serial, band.address, null))

        // (a) connection, battery and charging as the wristband reports them
        await { manager.connectionStatus.value == DeviceConnectionStatus.STREAMING }
        var polls = 0
        // The wristband announces its status now and then, as a worn one does.
        await({ "battery: ${manager.connectionStatus.value} ${band.receivedCommands.map { it[0].toInt() and 0xFF }}" }) {
            if (polls++ % 50 == 0) band.announceStatus()
            manager.batteryLevel.value != null
        }
        assertEquals(0.64f, manager.batteryLevel.value!!, 0.001f)
        manager.chargingState.observeForever { }
        await({ "charging: ${manager.chargingState.value}" }) { manager.chargingState.value == DeviceChargingState.CHARGING }

        // (b) recorded files: the first is downloaded with its CRC checked, acknowledged and stored;
        // the file count follows the wristband's status.
        // The app downloads once the wristband holds five files.
        repeat(5) { band.recordFile(150) }
        val blobs = koin.get<StoredEmbBlobDataSource>()
        fun stored() = mutableListOf<Boolean>().also { list ->
            runBlocking { blobs.getAll { list += it.isEmbProcessed; true } }
        }
        await({ "stored=${stored()} onBand=${band.files.size} count=${manager.syncStatus.filesOnDevice}" }) {
            if (polls++ % 50 == 0) band.announceStatus()
            stored().size == 1 && band.files.size == 4 && manager.syncStatus.filesOnDevice == 4
        }
    }
}
