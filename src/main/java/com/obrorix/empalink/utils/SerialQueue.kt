/*
 * Runs posted blocks one at a time, in the order posted, on a dedicated started thread; async
 * returns the post result.
 */
package com.obrorix.empalink.utils

import android.os.Handler
import android.os.HandlerThread

class SerialQueue(val name: String) {
	private val handlerThread: HandlerThread = HandlerThread(name).also {
		it.start()
	}
	private val handler : Handler = Handler(handlerThread.looper)
	fun async(code: () -> Unit): Boolean {
		return handler.post { code() }
	}
}
