/*
 * Provides the JVM system file system and a SHA-256 hashing wrapper for upload checksums.
 */
package com.obrorix.upload.utils

import okio.BufferedSource
import com.obrorix.upload.utils.FileSystem
import okio.HashingSource

fun fileSystem(): FileSystem {
    return FileSystem.SYSTEM
}

fun BufferedSource.toChecksumSource() : HashingSource {
    return HashingSource.sha256(this)
}
