/*
 * Holds minimumProtocolBytes, the internal package constant set to two bytes.
 */
@file:JvmName("EmbracePacketKt")

package com.obrorix.embracebluetooth

internal const val minimumProtocolBytes = 2
