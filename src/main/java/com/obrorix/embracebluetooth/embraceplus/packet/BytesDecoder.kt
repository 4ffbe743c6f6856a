package com.obrorix.embracebluetooth.embraceplus.packet

/**
 * Decoders here return null, rather than throwing, on input of the wrong length.
 */
interface BytesDecoder<T> {

    /**
     * Builds T from a ByteArray, returns null if these bytes cannot be used
     * to build T.
     */
    fun fromBytes(bytes: ByteArray): T?
}
