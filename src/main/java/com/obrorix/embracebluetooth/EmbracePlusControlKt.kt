/*
 * Internal package constant FW_UPGRADE_APPLY_DELAY_MS, a 500 millisecond delay.
 */
@file:JvmName("EmbracePlusControlKt")

package com.obrorix.embracebluetooth

internal const val FW_UPGRADE_APPLY_DELAY_MS = 500L
