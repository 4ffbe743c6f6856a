package com.obrorix.embracebluetooth.core

import java.util.concurrent.atomic.AtomicInteger

/**
 * A watchdog implementation for detecting unresponsive Bluetooth operations.
 * 
 * When commands are written to a Bluetooth device, they should receive a response within
 * a specific timeframe. This watchdog tracks pending commands and triggers a callback
 * if no response is received within the configured timeout.
 * 
 * The watchdog uses a serial queue to schedule checks and ensure thread safety,
 * and employs atomic operations to safely manage the pending command count across threads.
 */

class BluetoothWatchdog(
    private val queue: SerialQueue,
    private val timeoutDurationMillis: Long,
    private val onBluetoothStuck: () -> Unit,
) {
    /**
     * Incremented for each command and decremented for each response. Reset and a fired timeout
     * set it back to zero.
     */
    private val pendingCommands = AtomicInteger(0)
    private val timeoutTag = SerialQueue.Tag.create()

    fun addPendingCommand() {
        pendingCommands.incrementAndGet()
        scheduleCheck()
    }

    fun reset() {
        // Cancel the pending check first so it cannot fire against the cleared count.
        queue.cancelAll(timeoutTag)
        pendingCommands.set(0)
    }

    fun responseProcessed() {
        pendingCommands.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    private fun scheduleCheck() {
        // Each new command restarts the timer, so the timeout counts from the latest command, not
        // the oldest.
        queue.cancelAll(timeoutTag)

        val workItem = {
            if (pendingCommands.get() != 0) {
                // Zeroed before the callback so one timeout reports being stuck only once.
                pendingCommands.set(0)
                onBluetoothStuck()
            }
        }

        queue.asyncAfter(timeoutDurationMillis, timeoutTag, workItem)
    }
}
