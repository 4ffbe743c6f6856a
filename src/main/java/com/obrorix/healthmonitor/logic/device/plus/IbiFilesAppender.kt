package com.obrorix.healthmonitor.logic.device.plus

import java.io.File

/**
 * Interface to append IBI timestamps to a file.
 */
interface IbiFilesAppender {

    suspend fun append(pelneRel: LongArray)

    /**
     * Returns the file the timestamps were written to.
     */
    suspend fun close(): File

}
