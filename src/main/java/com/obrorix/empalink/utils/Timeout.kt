package com.obrorix.empalink.utils

import android.os.Handler
import android.os.Looper

/**
 * All instances share one main-looper handler, so callbacks run on the main thread.
 */
open class Timeout {
	private var callback: (() -> Unit)? = null

	private var after: Long = 0

	open fun cancel() {
		callback?.let { handler.removeCallbacks(it, null) }
		// Pending runs read the callback when they fire, so clearing it stops them from invoking
		// it.
		callback = null
	}

	fun repeat(code: () -> Unit, after: Long) {
		callback = code
		this.after = after
		handler.postDelayed({
			callback?.invoke()
			// Each run posts the next one, giving a fixed delay between runs.
			this.repeat(code, after)
		}, after)
	}

	fun schedule(code: () -> Unit, after: Long) {
		callback = code
		this.after = after
		handler.postDelayed({
			callback?.invoke()
		}, after)
	}

	companion object {
		private val handler: Handler = Handler(Looper.getMainLooper())
	}
}
