/*
 * Copies a byte-array slice into a new array sized to it.
 */
package com.obrorix.common.util

object ByteUtils {

    fun copyArray(src: ByteArray, start: Int, length: Int): ByteArray {
        val copy = ByteArray(length)
        System.arraycopy(src, start, copy, 0, length)
        return copy
    }
}
