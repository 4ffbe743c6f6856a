package com.obrorix.healthmonitor

import h.a.g0
import h.a.w0

/**
 * Each method has a default body, so implementers override only what they need.
 */
interface DispatcherProvider {
    fun main(): g0 = w0.c()

    fun default(): g0 = w0.a()

    fun io(): g0 = w0.b()

    fun unconfined(): g0 = w0.d()
}
