/*
 * Sets how many seconds of clock difference the status handler tolerates.
 */
@file:JvmName("EmbraceStatusUpdateHandlerKt")

package com.obrorix.embracebluetooth.embraceplus

internal const val ALLOWED_DRIFT_SECONDS = 10.0
