/*
 * A marker for flag types that expose a single unsigned byte value.
 */
package com.obrorix.embracebuffer.utils

interface BitmaskFlag {
    val rawValue: UByte
}
