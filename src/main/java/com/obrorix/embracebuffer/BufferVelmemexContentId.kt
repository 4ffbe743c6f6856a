/*
 * The byte codes are private, and the empty companion adds no lookup.
 */
package com.obrorix.embracebuffer

enum class BufferVelmemexContentId(private val rawValue: Byte) {
    Usage(0x60),
    Bvp(0x61);

    companion object

}
