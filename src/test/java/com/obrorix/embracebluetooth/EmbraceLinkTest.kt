/*
 * Checks discovery and the connection lifecycle against the simulated wristband that
 * WristbandTestSupport installs. The scan test makes two bands advertise with different signal
 * strengths. It collects every device list the discovery receiver reports while await turns the
 * main looper, and then checks only the first list that is not empty. The link test connects
 * through the shared helper and reads the device information. It then drops the link and expects
 * the status history to show a full second connection.
 */
package com.obrorix.embracebluetooth

import android.app.Application
import com.obrorix.embracebluetooth.core.BluetoothState
import com.obrorix.embracebluetooth.core.ConnectionStatus
import com.obrorix.embracebluetooth.discover.EmbraceDiscover
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverReceiver
import com.obrorix.embracebluetooth.discover.EmbraceDiscoverScanMode
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmbraceLinkTest : WristbandTestSupport() {

    @Test
    fun scanReportsAdvertisingWristbandsStrongestFirst() {
        // A second band with its own address and serial, so the order of the results can be told
        // apart from the order in which the bands advertise.
        val other = SimulatedWristband(address = "C0:FF:EE:00:00:02", serial = "3z9y8x7w6v")
        band.advertise(adapter, rssi = -70)
        other.advertise(adapter, rssi = -40)
        val found = mutableListOf<List<EmbraceAdvertisingDevice>>()
        val discover = EmbraceDiscover(context)
        discover.register(object : EmbraceDiscoverReceiver {
            override fun onBluetoothAvailabilityChanged(state: BluetoothState) {}
            override fun onDevicesIdentified(devices: List<EmbraceAdvertisingDevice>) { found.add(devices) }
        })
        discover.start(EmbraceDiscoverScanMode.LOW_LATENCY)
        // Empty lists are skipped both here and when picking the result below, so a report made
        // before any advertisement is seen does not count.
        await(stepMs = 100) { found.any { it.isNotEmpty() } }
        discover.stop()

        val devices = found.first { it.isNotEmpty() }
        // The band at -40 is stronger than the one at -70, so it comes first even though it
        // advertised second; the serials are expected in upper case.
        assertEquals(listOf("3Z9Y8X7W6V", "3A1B2C3D4E"), devices.map { it.serial })
        assertEquals(band.address, devices[1].address)
    }

    @Test
    fun connectsReadsDeviceInformationAndReconnectsAfterADrop() {
        connect()
        val info = control.embraceCentral.deviceInformation!!
        assertEquals("2.1.0", info.firmwareRevision)
        assertEquals(band.serial, info.serial)
        assertEquals("2.0", info.hardwareRevision)
        assertEquals(listOf(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), statuses.toList())

        band.dropLink()
        // statuses is never cleared, so the expected list holds the first connection, the drop and
        // the reconnect in that order.
        awaitReady(connections = 2)
        assertEquals(
            listOf(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED),
            statuses.toList(),
        )
    }
}
