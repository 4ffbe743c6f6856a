/*
 * Optional clock overrides; while one is null, TimeProvider uses the system clock instead.
 */
package com.obrorix.embracebluetooth.util

object TimeProviderHooks {
    var getCurrentTimeMillis: (() -> Long)? = null
    var getMonotonicTimeMillis: (() -> Long)? = null
}
