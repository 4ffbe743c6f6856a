/*
 * Converts a Boolean to byte 1 for true, 0 for false.
 */
package com.obrorix.embracebluetooth.embraceplus

internal val Boolean.binary: Byte
  get() { return (if (this) { 1 } else { 0 }).toByte() }
