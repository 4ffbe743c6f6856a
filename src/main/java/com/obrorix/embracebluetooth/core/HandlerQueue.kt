/*
 * Adapts an Android Handler to SerialQueue. Closures are posted to the handler's looper, either
 * plainly or under a token object. Posts made under a token can later be removed together.
 */
package com.obrorix.embracebluetooth.core

import android.os.Handler
import androidx.core.os.HandlerCompat

class HandlerQueue constructor(
	private val queueName: String,
	override val handler: Handler
) : SerialQueue {
	override val name: String
		get() = queueName
	
	override fun async(tag: SerialQueue.Tag?, code: () -> Unit) {
		if (tag == null) {
			handler.postDelayed(code, 0)
		} else {
			HandlerCompat.postDelayed(handler, Runnable { code() }, tag, 0)
		}
	}
	
	override fun asyncAfter(delay: Long, tag: SerialQueue.Tag?, code: () -> Unit) {
		if (tag == null) {
			handler.postDelayed(code, delay)
		} else {
			HandlerCompat.postDelayed(handler, Runnable { code() }, tag, delay)
		}
	}
	
	/**
	 * Removes only pending posts whose token is this item, and only asyncAfter(delay, execute)
	 * posts with that token.
	 */
	override fun cancel(work: DispatchWorkItem) {
		work.cancel()
		handler.removeCallbacksAndMessages(work)
	}
	
	override fun cancelAll(tag: SerialQueue.Tag) {
		handler.removeCallbacksAndMessages(tag)
	}
	
	/**
	 * Runs code at once on the calling thread while holding the handler's monitor, not on the
	 * looper thread.
	 */
	override fun sync(code: () -> Unit) {
		synchronized(handler) {
			code()
		}
	}
	
	override fun asyncAfter(delay: Long, execute: DispatchWorkItem) {
		HandlerCompat.postDelayed(handler, Runnable { execute.run() }, execute, delay)
	}
}
