/*
 * Fulfils the SerialQueue contract by passing every call unchanged to a HandlerQueue named "main"
 * whose Handler is bound to the Android main Looper. The name and handler properties read straight
 * from that delegate, so posted, delayed and cancelled work all go through it.
 */
package app.serial

import android.os.Handler
import android.os.Looper
import com.obrorix.embracebluetooth.core.DispatchWorkItem
import com.obrorix.embracebluetooth.core.HandlerQueue
import com.obrorix.embracebluetooth.core.SerialQueue

class MainSerialQueue : SerialQueue {
    /**
     * Each instance builds its own HandlerQueue, though all of them post to the one main Looper.
     */
    private val handlerQueue = HandlerQueue("main", Handler(Looper.getMainLooper()))
    override val name: String get() = handlerQueue.name
    override val handler: Handler get() = handlerQueue.handler
    override fun async(tag: SerialQueue.Tag?, code: () -> Unit) { handlerQueue.async(tag, code)}
    override fun sync(code: () -> Unit) { handlerQueue.sync(code)}
    override fun asyncAfter(ms: Long, execute: DispatchWorkItem) { handlerQueue.asyncAfter(ms, execute)}
    override fun asyncAfter(ms: Long, tag: SerialQueue.Tag?, code: () -> Unit) { handlerQueue.asyncAfter(ms, tag, code)}
    override fun cancel(work: DispatchWorkItem) { handlerQueue.cancel(work)}
    override fun cancelAll(tag: SerialQueue.Tag) { handlerQueue.cancelAll(tag)}
}
