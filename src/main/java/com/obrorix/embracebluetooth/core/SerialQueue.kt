/*
 * Contract for a serial work queue that runs closures at once or after a delay, grouped by Tag
 * tokens for bulk cancellation.
 */
package com.obrorix.embracebluetooth.core

import android.os.Handler

interface SerialQueue {
	
	interface Tag {
		companion object {
			/**
			 * Each call returns a distinct anonymous object, so tags match only by identity.
			 */
			fun create(): Tag = object : Tag {
			}
		}
	}
	
	val name: String
	
	val handler: Handler
	
	fun async(tag: Tag? = null, code: () -> Unit)
	
	fun asyncAfter(delay: Long, tag: Tag? = null, code: () -> Unit)
	
	fun asyncAfter(delay: Long, execute: DispatchWorkItem)
	
	fun cancel(work: DispatchWorkItem)
	
	fun cancelAll(tag: Tag)
	
	fun sync(code: () -> Unit)
}
