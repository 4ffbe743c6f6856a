/*
 * Gives each test a Robolectric Bluetooth adapter that is switched on, a fresh simulated wristband
 * installed on it, and helpers that connect, wait until the link is ready and run suspending
 * calls. setUpBluetooth runs before every test and must come before connect(), which is the only
 * place that sets control. All waiting goes through await, which advances the Robolectric main
 * looper so that callbacks posted there run on the test thread.
 */
package com.obrorix.embracebluetooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Looper
import com.obrorix.embracebluetooth.core.ConnectionStatus
import com.obrorix.embracebluetooth.core.EmbraceLogHandler
import com.obrorix.embracebluetooth.core.EmbraceLogger
import com.obrorix.embracebluetooth.discover.EmbraceDiscover
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampWatchdogImpl
import com.obrorix.embracebluetooth.model.EmbraceIdentifier
import com.obrorix.embracebluetooth.standin.SimulatedWristband
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Shared setup: Bluetooth on, the simulated wristband reachable, a link built the app's way. */
abstract class WristbandTestSupport {
    lateinit var context: Application
    lateinit var adapter: BluetoothAdapter
    lateinit var band: SimulatedWristband
    lateinit var control: EmbracePlusControl
    /**
     * Every connection status since connect(), in order; copy-on-write so that it can be read
     * while callbacks add to it.
     */
    val statuses = CopyOnWriteArrayList<ConnectionStatus>()
    @Before
    fun setUpBluetooth() {
        context = RuntimeEnvironment.getApplication()
        // All log output is dropped.
        EmbraceLogger.handler = object : EmbraceLogHandler {
            override fun d(label: String, message: String, properties: Map<String, Any>?) {}
            override fun e(label: String, message: String, properties: Map<String, Any>?) {}
            override fun i(label: String, message: String, properties: Map<String, Any>?) {}
        }
        // Both preference stores are assigned before any control is built.
        EmbraceBluetoothDefaults.shared = context.getSharedPreferences("com.obrorix.EmbraceBluetooth.prefs", Context.MODE_PRIVATE)
        EmbraceTimestampWatchdogImpl.sharedPreferences = context.getSharedPreferences("com.obrorix.TimestampWatchdog.prefs", Context.MODE_PRIVATE)
        adapter = BluetoothAdapter.getDefaultAdapter()
        // The adapter is set both enabled and in STATE_ON.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        band = SimulatedWristband()
        band.install(adapter)
    }

    /** Builds the control as the app does, activates it and waits until commands can be sent. */
    fun connect(): EmbracePlusControl {
        control = EmbraceControlBuilder.buildEmbracePlus(EmbraceIdentifier(band.serial, band.address), context, EmbraceDiscover(context))
        control.embraceCentral.registerStatusReceiver(object : EmbraceStatusReceiver {
            override fun onStatusChanged(status: ConnectionStatus) { statuses.add(status) }
        })
        control.embraceCentral.activate()
        awaitReady()
        return control
    }

    fun awaitReady(connections: Int = 1) = await {
        // Ready means: at least the given number of connections counted, connected now, two
        // notifications active and the firmware revision read.
        band.connectionCount >= connections && band.isConnected && band.notifyingCount == 2 &&
            control.embraceCentral.deviceInformation?.firmwareRevision != null
    }

    /** Polls [condition], running the main looper and moving the clock by [stepMs] each round. */
    fun await(stepMs: Long = 10, condition: () -> Boolean) {
        // Up to 3000 rounds; at the default 10 ms that is 30 s of simulated time, plus a 2 ms real
        // sleep per round, before the test fails.
        repeat(3000) {
            if (condition()) return
            // idleFor moves the Robolectric clock forward so that delayed callbacks fire; with a
            // step of 0, only the tasks already due run.
            if (stepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            else shadowOf(Looper.getMainLooper()).idle()
            // The real sleep gives other threads, such as the coroutine started by call(), time to
            // make progress between rounds.
            Thread.sleep(2)
        }
        fail("condition not met in time")
    }

    /** Runs a suspending call off the test thread, as the app's coroutines do, and returns its value. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> call(stepMs: Long = 10, block: suspend () -> T): T {
        // Dispatchers.Default keeps the block off the test thread, which stays free to turn the
        // looper inside await while the block waits.
        val deferred = CoroutineScope(Dispatchers.Default).async { block() }
        await(stepMs) { deferred.isCompleted }
        // getCompleted returns the block's value or rethrows its exception.
        return deferred.getCompleted()
    }
}
