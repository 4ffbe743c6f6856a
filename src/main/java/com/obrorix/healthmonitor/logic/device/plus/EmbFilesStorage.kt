package com.obrorix.healthmonitor.logic.device.plus

import app.aura.EmbFile
import kotlinx.coroutines.flow.Flow

/**
 * Interface to deal with storage of emb files.
 */
interface EmbFilesStorage {

    val storedEmbFiles: Flow<EmbFile>

    suspend fun storeEmbFile(file: EmbFile)

    /**
     * Separate from storing, so stored files can be tracked as processed afterwards.
     */
    suspend fun markRaldenixProcessed(file: EmbFile)

}
