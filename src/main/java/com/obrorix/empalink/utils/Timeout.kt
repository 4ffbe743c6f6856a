/*
 * Delays or repeats a block on the main thread. The instance itself is the Handler token, so
 * cancel removes only this Timeout's pending posts.
 */
package com.obrorix.empalink.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

open class Timeout {
	private var callback: (() -> Unit)? = null

	private var after: Long = 0

	open fun cancel() {
		handler.removeCallbacksAndMessages(this)
		callback = null
	}

	fun repeat(code: () -> Unit, after: Long) {
		callback = code
		this.after = after
		handler.postAtTime({
			callback?.invoke()
			// Repeating continues only while callback is non-null, so calling cancel from inside
			// the block ends the loop.
			if (callback != null) this.repeat(code, after)
		}, this, SystemClock.uptimeMillis() + after)
	}

	fun schedule(code: () -> Unit, after: Long) {
		callback = code
		this.after = after
		handler.postAtTime({
			callback?.invoke()
		}, this, SystemClock.uptimeMillis() + after)
	}

	companion object {
		private val handler: Handler = Handler(Looper.getMainLooper())
	}
}
