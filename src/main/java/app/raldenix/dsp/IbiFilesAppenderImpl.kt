/*
 * Appends batches of IBI epoch values to a working file whose name ends with "~" and finishes that
 * file by renaming it. append only queues a batch, and one coroutine on the IO dispatcher drains
 * the queue in order under the same mutex as close. On the first batch after start or after close,
 * it picks the current file and then writes each value as 8 little-endian bytes. close strips the
 * "~" and clears the current file, so the next batch starts with the newest remaining "~" file or
 * a new one.
 */
package app.raldenix.dsp

import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.device.plus.IbiFilesAppender
import com.obrorix.healthmonitor.utils.FilePathProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class IbiFilesAppenderImpl(
    private val filePathProvider: FilePathProvider,
    dispatcherProvider: DispatcherProvider
) : IbiFilesAppender, CoroutineScope {
    private val ioScope = CoroutineScope(dispatcherProvider.io())
    override val coroutineContext: CoroutineContext
        get() = ioScope.coroutineContext

    private val appendingFlag = AtomicBoolean(false)
    private val currentAppendingFile = AtomicReference<File>()

    private val fileMutex = Mutex()
    /**
     * Capacity Int.MAX_VALUE is the unlimited channel, so send in append never waits for the
     * writer.
     */
    private val pendingChannel = Channel<LongArray>(Int.MAX_VALUE)

    init {
        pendingChannel.receiveAsFlow().onEach { ibiEpochsToSave ->
            fileMutex.withLock {
                // The flag is false at start and after close, the cases where the current file
                // must be chosen again.
                if (!appendingFlag.get()) {
                    refreshCurrentFile()
                    appendingFlag.set(true)
                }
                writeLongsToFile(currentAppendingFile.get(), ibiEpochsToSave)
                LoggerUtils.logDebug("$IBI_FILE_TAG - Appended ${ibiEpochsToSave.toList()}")
            }
        }.retryWhen { cause, _ ->
            if (cause is IOException) {
                LoggerUtils.logDebug("$IBI_FILE_TAG - Append failed, batch dropped: $cause")
            }
            // Returning true restarts collection of the same channel after an IOException, so
            // later batches are still written. The failed batch was already taken from the channel
            // and is not retried, and any other exception ends the writer.
            cause is IOException
        }.launchIn(this)
    }

    override suspend fun append(ibiEpochsToSave: LongArray) {
        pendingChannel.send(ibiEpochsToSave)
    }

    override suspend fun close(): File = withContext(coroutineContext) {
        fileMutex.withLock {
            // If nothing was appended since the last close, the newest "~" file on disk, or a
            // fresh empty one, is closed instead.
            val fileToClose = currentAppendingFile.getAndSet(null) ?: findOrCreateIbiFile()
            val newFilePath = fileToClose.absolutePath.removeSuffix("~")
            val newFile = File(newFilePath)
            fileToClose.renameTo(newFile)
            appendingFlag.compareAndSet(true, false)

            LoggerUtils.logDebug("$IBI_FILE_TAG - closed")
            newFile
        }
    }

    /**
     * The file is opened in append mode for each batch, so values land after those of earlier
     * batches.
     */
    private fun writeLongsToFile(file: File, ibisEpochs: LongArray) {
        FileOutputStream(file, true).use { outputStream ->
            ibisEpochs.forEach { outputStream.write(it.toLittleEndianBytes()) }
        }
    }

    private fun refreshCurrentFile() {
        val ibiFile = findOrCreateIbiFile()
        currentAppendingFile.set(ibiFile)
    }

    private fun findOrCreateIbiFile(): File {
        val parentDirectory = filePathProvider.getIbiFilePath().let { file ->
            if (!file.exists()) {
                file.mkdirs()
            }
            file
        }

        // Files still open for appending end with "~"; pick the newest one by name
        val allFiles = parentDirectory.listFiles() ?: emptyArray()
        // Names sort in descending string order: given IBI-100.bin~ and IBI-200.bin, the second
        // comes first but lacks "~", so IBI-100.bin~ is used.
        val latestIbiFile = allFiles
            .sortedWith { o1, o2 ->
                o2.name.compareTo(o1.name)
            }
            .firstOrNull {
                it.name.endsWith("~")
            } ?: run {
            val fileName = "IBI-${System.currentTimeMillis()}.bin~"
            val filePath = File(parentDirectory, fileName)
            if (!filePath.exists()) {
                filePath.createNewFile()
            }
            filePath
        }

        return latestIbiFile
    }

    /**
     * For 1L this gives the bytes 01 00 00 00 00 00 00 00.
     */
    private fun Long.toLittleEndianBytes(): ByteArray {
        return ByteBuffer.allocate(Long.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(this).array()
    }

    private companion object {
        const val IBI_FILE_TAG = "IBIFILE"
    }
}
