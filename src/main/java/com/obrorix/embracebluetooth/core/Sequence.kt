/*
 * Unsigned byte counter whose next() increments first, returning 1 first and wrapping 255 to 0.
 */
package com.obrorix.embracebluetooth.core

class Sequence {
    var value: UByte = 0u
        private set

    fun next(): UByte {
        value++
        return value
    }
}
