/*
 * Gives each queue its own background thread. createHandler starts a HandlerThread named after the
 * queue and wraps its looper. Every operation then delegates to a HandlerQueue over that handler,
 * so posted work runs in order on that one thread.
 */
package com.obrorix.embracebluetooth.core

import android.os.Handler
import android.os.HandlerThread

internal class SerialQueueImpl(
	private val queueName: String
) : SerialQueue {
	companion object {
		fun createHandler(name: String): Handler {
			val handlerThread = HandlerThread(name)
			// Starting first is required: looper returns null for an unstarted thread, and
			// otherwise waits until the looper exists.
			handlerThread.start()
			return Handler(handlerThread.looper)
		}
	}
	
	private val handlerQueue = HandlerQueue(
		queueName,
		handler = createHandler(queueName)
	)
	
	override val name: String
		get() = queueName
	
	override val handler: Handler
		get() = handlerQueue.handler
	
	override fun async(tag: SerialQueue.Tag?, code: () -> Unit) {
		handlerQueue.async(tag, code)
	}
	
	override fun asyncAfter(delay: Long, execute: DispatchWorkItem) {
		handlerQueue.asyncAfter(delay, execute)
	}
	
	override fun asyncAfter(delay: Long, tag: SerialQueue.Tag?, code: () -> Unit) {
		handlerQueue.asyncAfter(delay, tag, code)
	}
	
	override fun cancel(work: DispatchWorkItem) {
		handlerQueue.cancel(work)
	}
	
	override fun cancelAll(tag: SerialQueue.Tag) {
		handlerQueue.cancelAll(tag)
	}
	
	override fun sync(code: () -> Unit) {
		handlerQueue.sync(code)
	}
}
