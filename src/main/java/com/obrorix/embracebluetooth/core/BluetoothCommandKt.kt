/*
 * Adds a debug string showing a command's request id and command byte.
 */
@file:JvmName("BluetoothCommandKt")

package com.obrorix.embracebluetooth.core

inline val BluetoothCommand.debugDescription: String
    get() = "COMMAND { r_id:$requestId, p: ${command.toByte().toUByte()} }"
