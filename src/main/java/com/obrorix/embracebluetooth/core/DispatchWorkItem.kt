/*
 * Wraps a closure as a cancellable Runnable; cancelling before run makes run do nothing, but
 * cancelling during execution does not stop it.
 */
package com.obrorix.embracebluetooth.core

import java.util.concurrent.atomic.AtomicBoolean

class DispatchWorkItem(
    private val execute: () -> Unit
) : Runnable {
    private val isCancelled = AtomicBoolean(false)

    fun cancel() {
        isCancelled.compareAndSet(false, true)
    }

    val cancelled: Boolean
        get() = isCancelled.get()

    override fun run() {
        if (isCancelled.get()) {
            return
        }
        execute()
    }
}
