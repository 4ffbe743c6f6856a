package com.obrorix.upload.utils

import okio.Buffer
import okio.ByteString
import okio.HashingSource

/**
 * Drains the source to its end so the digest covers every byte, not just one read.
 */
fun HashingSource.computeHash(): ByteString {
    val buffer = Buffer()
    var read: Long
    do {
        read = this.read(buffer, 1024L)
        // Only the hash is needed, so each chunk is discarded to keep memory at about 1024 bytes.
        buffer.clear()
    } while(read != -1L)

    return hash
}

/**
 * The file system the upload reads files from: okio's.
 */
typealias FileSystem = okio.FileSystem
