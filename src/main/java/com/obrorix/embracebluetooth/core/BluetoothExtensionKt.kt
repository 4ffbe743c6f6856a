/*
 * Declares the package-level MAX_MTU constant, set to 511.
 */
@file:JvmName("BluetoothExtensionKt")

package com.obrorix.embracebluetooth.core

const val MAX_MTU = 511
