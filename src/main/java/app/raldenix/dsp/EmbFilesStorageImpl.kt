/*
 * Exposes stored EMB files as one stream: each collector first gets every record read from the
 * data source, then files stored later through storeEmbFile. The live part is a shared flow that
 * gets a file only after the manager reports a successful store. Since the subscription opens
 * before the local read, a file stored meanwhile can come both ways, and the filter drops its live
 * copy.
 */
package app.raldenix.dsp

import app.aura.EmbFile
import app.session.emb.StoredEmbBlobDataSource
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesStorage
import java.time.Instant
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.isActive

class EmbFilesStorageImpl(private val embDataSource: StoredEmbBlobDataSource, private val embFilesManager: EmbFilesManager) :
    EmbFilesStorage {

    /**
     * There is no replay, so a file emitted while nobody collects is not kept. The extra buffer
     * lets emit return without waiting for slow collectors until 15000 files are pending.
     */
    private val liveEmbFilesFlow = MutableSharedFlow<EmbFile>(extraBufferCapacity = EXTRA_BUFFER_CAPACITY)

    private val storedEmbFilesFlow = flow {
        // Live files are taken from the subscription on, so a file stored during the local read
        // may come both ways; its live copy is then dropped.
        val localKeys = HashSet<Pair<UInt, Instant>>()
        emitAll(liveEmbFilesFlow.onSubscription {
            // Each key is removed on its first live match, so a later live file with the same
            // sequence id and creation date passes the filter again.
            getLocalEmbFiles().collect { localKeys += it.sequenceId to it.creationDate; emit(it) }
            LoggerUtils.logDebug("$STORAGE_TAG - Finish emitting local EMB blobs")
        }.filter { !localKeys.remove(it.sequenceId to it.creationDate) })
    }

    override val storedEmbFiles: Flow<EmbFile> = storedEmbFilesFlow

    override suspend fun markRaldenixProcessed(embFile: EmbFile) {
        embDataSource.setEmbProcessed(embFile.sequenceId.toInt(), embFile.creationDate.toEpochMilli(), true)
    }

    override suspend fun storeEmbFile(embFile: EmbFile) {
        if (embFilesManager.storeEmbBlob(embFile)) {
            liveEmbFilesFlow.emit(embFile)
        }
    }

    private suspend fun getLocalEmbFiles(): Flow<EmbFile> = channelFlow {
        val embBlobCount = embDataSource.getCount()
        LoggerUtils.logDebug("$STORAGE_TAG - Found $embBlobCount EmbBlob")
        var emittedEmbBlobs = 0
        embDataSource.getAll {
            val embFile = EmbFile(
                it.sequenceId,
                it.embBlob,
                Instant.ofEpochMilli(it.creationDate.toLong()),
                it.isEmbProcessed
            )
            // This blocks the data source's callback while the channel buffer is full. The
            // callback then hands back whether the collector is still active.
            this@channelFlow.trySendBlocking(embFile)
            emittedEmbBlobs++
            this@channelFlow.isActive
        }
        LoggerUtils.logDebug("$STORAGE_TAG - emitted $emittedEmbBlobs EmbBlob")
    }

    private companion object {
        const val EXTRA_BUFFER_CAPACITY = 15000
        const val STORAGE_TAG = "STORAGE"
    }
}
