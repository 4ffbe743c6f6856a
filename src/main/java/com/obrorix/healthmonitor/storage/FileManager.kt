/*
 * File access abstraction with three directory properties and byte or text read and write on any
 * given file.
 */
package com.obrorix.healthmonitor.storage

import java.io.File
import java.io.IOException

interface FileManager {

    val archiveFilesDir: File

    val legacyArchivesDir: File
    val protobufFilesDir: File

    /**
     * readBytes is the only method here that declares IOException, so Java callers must handle it.
     */
    @Throws(IOException::class)
    fun readBytes(file: File): ByteArray

    fun readText(file: File): String

    fun writeBytes(bytes: ByteArray, file: File)

    fun writeText(text: String, file: File)

}
