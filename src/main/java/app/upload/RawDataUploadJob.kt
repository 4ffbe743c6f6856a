/*
 * Uploads stored data on a timer. schedule starts a loop that waits one interval and then calls
 * upload. upload runs three upload tasks at the same time on the IO dispatcher and waits for all
 * of them. Protobuf files are sent oldest first. A file is deleted locally only after its upload
 * succeeds; a failure is logged, and the file stays stored for the next pass.
 */
package app.upload

import app.raldenix.dsp.EmbFilesManager
import app.logging2.PipelineLogger
import app.storage.ebf.StoredProtobufFile
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import com.obrorix.healthmonitor.storage.protobuf.EbfFileRemoteDataSource
import java.time.Duration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RawDataUploadJob(
    private val localDataSource: EbfFileLocalDataSource,
    private val remoteDataSource: EbfFileRemoteDataSource,
    private val embFilesManager: EmbFilesManager,
    private val dispatcherProvider: DispatcherProvider
) {

    companion object: PipelineLogger()

    /**
     * The first upload happens only after a full interval has passed. The loop stops when scope is
     * cancelled or when upload throws.
     */
    fun schedule(scope: CoroutineScope, interval: Duration): Job = scope.launch {
        while (isActive) {
            delay(interval.toMillis())
            upload()
        }
    }

    suspend fun upload() {
        // If any task throws, coroutineScope cancels the other tasks and rethrows the exception.
        coroutineScope {
            listOf(
                async(dispatcherProvider.io()) { embFilesManager.uploadAllLegacyArchives() },
                async(dispatcherProvider.io()) { embFilesManager.uploadAllArchives() },
                async(dispatcherProvider.io()) { uploadAllProtobufs() },
            ).awaitAll()
        }
    }

    suspend fun uploadAllProtobufs() {
        localDataSource
            .getStoredProtobufFiles()
            .sortedWith(ProtobufFileComparator())
            .forEach { file ->
                val uploadStartTime = System.currentTimeMillis()
                // runCatching also catches CancellationException. ensureActive rethrows it when
                // this coroutine has been cancelled, so cancellation ends the loop instead of
                // being logged as a failed upload.
                val uploadResult = runCatching {
                    remoteDataSource.uploadProtobufFile(file)
                }.onFailure { if (it is CancellationException) currentCoroutineContext().ensureActive() }
                val uploadDuration = System.currentTimeMillis() - uploadStartTime
                if (uploadResult.isSuccess) {
                    logProtobufUploaded(uploadDuration, file.timestamp)
                    localDataSource.deleteProtobufFile(file)
                } else {
                    logProtobufUploadFailed(uploadResult.exceptionOrNull(), file.timestamp, uploadDuration, file.metadata)
                }
            }
    }

    /**
     * Sorts by ascending timestamp. sortedWith is stable, so files with equal timestamps keep
     * their stored order.
     */
    private class ProtobufFileComparator: Comparator<StoredProtobufFile> {
        override fun compare(a: StoredProtobufFile, b: StoredProtobufFile): Int =
            compareValues(a.timestamp, b.timestamp)
    }

}
