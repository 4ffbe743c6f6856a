/*
 * Stores EMB blobs through a local data source, packs them with IBI intervals, BVP samples and EDA
 * parameters into zip archives in the archive directory, and uploads those zips, deleting each one
 * after its upload returns. createArchive and uploadAllArchives share archiveMutex, so an upload
 * pass cannot list a zip that createArchive is still writing. Legacy archives come from another
 * directory and use their own mutex. The last stored sequence id and last upload time live only in
 * memory.
 */
package app.raldenix.dsp

import com.obrorix.common.log.LogItem
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import app.velmemex.core.BvpValues
import app.aura.EmbFile
import com.obrorix.healthmonitor.logic.device.plus.EdaParametersProvider
import com.obrorix.healthmonitor.logic.device.plus.ZipMetadata
import com.obrorix.healthmonitor.storage.FileManager
import com.obrorix.healthmonitor.util.auth.runAuthenticated
import app.logging2.PipelineLogger
import app.session.emb.StoredEmbBlobDataSource
import com.obrorix.upload.usecase.SessionUploadUseCase
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manages EMB file storage, archive creation, and archive upload.
 *
 * Handles the full lifecycle: EMB blob → local storage → zip archive → remote upload.
 */
class EmbFilesManager(
    private val fileManager: FileManager,
    private val localEmbDataSource: StoredEmbBlobDataSource,
    private val sessionUploadUseCase: SessionUploadUseCase,
    private val authTokenProvider: AuthTokenProvider,
    private val edaParametersProvider: EdaParametersProvider,
) {

    /**
     * Held for the whole of createArchive and uploadAllArchives, including the suspension on the
     * EDA parameter flow and every upload.
     */
    private val archiveMutex = Mutex()
    /**
     * Guards only uploadAllLegacyArchives, so two legacy passes cannot overlap, but a legacy pass
     * can run alongside current-archive work.
     */
    private val legacyArchiveMutex = Mutex()

    /**
     * Starts at 0u rather than null and is only replaced in storeEmbBlob after the store call
     * returns.
     */
    private var lastSequenceNumber: UInt? = 0u

    /**
     * Written inside the authenticated block after each upload call returns; nothing in this class
     * reads it.
     */
    private var lastUploadTime: Long = 0L

    // ── EMB file operations ──────────────────────────────────────────

    /**
     * Returns whether the blob was stored; a failure is logged.
     */
    suspend fun storeEmbBlob(embFile: EmbFile): Boolean {
        return try {
            // The key is the sequence id converted to Int plus the creation time in epoch
            // milliseconds; deleteEmbFiles clears by the same pair.
            localEmbDataSource.store(
                embFile.sequenceId.toInt(),
                embFile.creationDate.toEpochMilli(),
                embFile.contents,
            )
            lastSequenceNumber = embFile.sequenceId
            LoggerUtils.logInfo("New emb file created: ${buildEmbFileName(embFile)}")
            true
        } catch (e: Exception) {
            LoggerUtils.logError("Error storing EmbBlob", e)
            false
        }
    }

    /**
     * Deletion takes two steps: each file is first marked cleared by its key, then
     * deleteClearedBlobs removes them in one pass, which runs even for an empty list; exceptions
     * propagate to the caller.
     */
    suspend fun deleteEmbFiles(files: List<EmbFile>) {
        files.forEach { embFile ->
            localEmbDataSource.clear(embFile.sequenceId.toInt(), embFile.creationDate.toEpochMilli())
        }
        localEmbDataSource.deleteClearedBlobs()
    }

    suspend fun getStoredSequenceNumber(): Long = localEmbDataSource.getCount()

    // ── Archive creation ─────────────────────────────────────────────

    suspend fun createArchive(
        label: String,
        embFiles: List<EmbFile>,
        ibi: List<Long>,
        edaSamples: List<BvpValues>,
        timestamp: Long,
    ): String? = archiveMutex.withLock {
        // Any failure other than cancellation is logged and yields null instead of an archive name.
        var archiveFile: File? = null
        // Both the file and the stream are captured as they are created, so the catch block can
        // close and delete a partly written archive.
        var openZip: ZipOutputStream? = null
        try {
            val name = buildArchiveName(label, timestamp)
            LoggerUtils.logDebug("Creating archive: $name")

            // Entries go in this order: EMB entries in list order, at most one IBI entry, one BVP
            // entry per non-empty sample set, then metadata and EDA parameters.
            val zip = ZipOutputStream(
                BufferedOutputStream(FileOutputStream(File(getArchiveFilesDir(), name).also { archiveFile = it }))
            ).also { openZip = it }
            embFiles.forEach { zip.writeEmbEntry(it) }

            if (ibi.isNotEmpty()) {
                zip.writeIbiEntry(ibi.encodeToByteArray())
            }

            edaSamples.forEach { eda ->
                if (eda.values.isNotEmpty()) {
                    zip.writeBvpEntry(eda.startTimestamp, eda.encodeToByteArray())
                }
            }

            // first() suspends until the flow emits, and the mutex stays held while it waits.
            val params = edaParametersProvider.edaParameters.first()
            zip.writeMetadata(ZipMetadata(params))
            zip.writeEdaParameters(params)
            zip.close()

            logArchiveCreated(name, embFiles.firstOrNull()?.sequenceId)
            name
        } catch (e: Exception) {
            // A close failure is ignored, and the partial file is deleted so a later upload pass
            // cannot send it; cancellation is rethrown only after this cleanup.
            openZip?.let { runCatching { it.close() } }
            archiveFile?.delete()
            if (e is CancellationException) throw e
            LoggerUtils.logError("Error creating zip file", e)
            null
        }
    }

    /**
     * This runs without archiveMutex and writes on Dispatchers.IO, where use closes the stream
     * even when a write throws.
     */
    suspend fun createArchiveForFailedEmb(
        label: String,
        embFile: EmbFile,
        timestamp: Long,
        error: Exception,
    ): String? {
        return try {
            val name = buildArchiveName(label, timestamp)
            LoggerUtils.logDebug("Creating archive: $name")
            val file = File(getArchiveFilesDir(), name)
            withContext(Dispatchers.IO) {
                ZipOutputStream(
                    BufferedOutputStream(FileOutputStream(file))
                ).use { zip ->
                    zip.writeEmbEntry(embFile)
                    // The failure's full stack trace is stored as UTF-8 text next to the EMB entry
                    // that failed.
                    zip.writeTextEntry(
                        "invalid-emb-failure-cause.txt",
                        error.stackTraceToString(),
                    )
                }
            }
            logArchiveCreated(name, embFile.sequenceId)
            name
        } catch (e: Exception) {
            LoggerUtils.logError("Error creating zip file", e)
            null
        }
    }

    // ── Archive upload ───────────────────────────────────────────────

    suspend fun uploadAllArchives() = archiveMutex.withLock {
        // When listFiles returns null, the pass ends without uploading; otherwise archives go in
        // ascending name order.
        val archives = getArchiveFilesDir().listFiles { file -> file.isArchiveZipFile() }
            ?.sortedWith(ArchiveNameComparator())
            ?: return@withLock

        for (archive in archives) {
            try {
                uploadArchive(archive)
                LoggerUtils.logInfo(EmbFilesLogInfo("The archive upload has been completed successfully", archive.name))
                // Deletion happens only after the upload returns, so a failed archive stays on
                // disk for the next pass.
                archive.delete()
                LoggerUtils.logInfo(EmbFilesLogInfo("The archive has been removed from memory successfully", archive.name))
            } catch (e: Exception) {
                // If this coroutine was cancelled, ensureActive rethrows and ends the loop; any
                // other cancellation exception is logged like a failure, and the loop moves on.
                if (e is CancellationException) currentCoroutineContext().ensureActive()
                LoggerUtils.logError(EmbFilesLogInfo("The archive upload failed.", archive.name), e)
            }
        }
    }

    suspend fun uploadAllLegacyArchives() = legacyArchiveMutex.withLock {
        // These archives are not sorted, so they upload in whatever order listFiles returns.
        val archives = fileManager.legacyArchivesDir.listFiles { file -> file.isLegacyZipFile() }
            ?: emptyArray()

        for (archive in archives) {
            try {
                uploadArchive(archive)
                LoggerUtils.logInfo(EmbFilesLogInfo("The archive upload has been completed successfully", archive.name))
                archive.delete()
                LoggerUtils.logInfo(EmbFilesLogInfo("The archive has been removed from memory successfully", archive.name))
            } catch (e: Exception) {
                if (e is CancellationException) currentCoroutineContext().ensureActive()
                LoggerUtils.logError(EmbFilesLogInfo("The archive upload failed.", archive.name), e)
            }
        }
    }

    suspend fun uploadArchive(file: File, retryCount: Int = 3) {
        // retryCount is passed to runAuthenticated and defaults to 3.
        authTokenProvider.runAuthenticated(retryCount) {
            sessionUploadUseCase.uploadArchive(
                file.name,
                file.absolutePath,
            )
            lastUploadTime = System.currentTimeMillis()
        }
    }

    // ── Queries ──────────────────────────────────────────────────────

    fun getLastSequenceNumber(): UInt? = lastSequenceNumber

    suspend fun getArchivesCount(): Int = withContext(Dispatchers.IO) {
        // Counts every .zip in the archive directory and returns 0 when listFiles returns null.
        getArchiveFilesDir().listFiles { file -> file.extension == "zip" }?.size ?: 0
    }

    fun getArchiveFilesDir(): File = fileManager.archiveFilesDir

    // ── Helpers ──────────────────────────────────────────────────────

    companion object : PipelineLogger()

    private data class EmbFilesLogInfo(
        val message: String,
        val archiveName: String,
    ) : LogItem {
        /**
         * These keys are the structured fields sent with each upload log entry.
         */
        override fun toDictionary() = mapOf<String, Any>(
            "message" to message,
            "archive_name" to archiveName,
        )
    }

    // ── Encoding helpers ─────────────────────────────────────────────

    private fun BvpValues.encodeToByteArray(): ByteArray {
        // Layout: an 8-byte little-endian start timestamp followed by one 4-byte float per sample,
        // so 3 samples give 8 + 12 = 20 bytes.
        val buffer = ByteBuffer
            .allocate(Long.SIZE_BYTES + values.size * Float.SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)
        buffer.putLong(startTimestamp)
        for (sample in values) buffer.putFloat(sample)
        return buffer.array()
    }

    private fun List<Long>.encodeToByteArray(): ByteArray {
        val buffer = ByteBuffer
            .allocate(size * Long.SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)
        // The long view takes the little-endian order set just above, and array() returns the
        // whole backing array; for example, 2 intervals give 16 bytes.
        buffer.asLongBuffer().put(toLongArray())
        return buffer.array()
    }

    private fun ZipOutputStream.writeBvpEntry(startAt: Long, data: ByteArray) {
        // The entry is named by start timestamp, so two sample sets with the same start give a
        // duplicate entry name, which ZipOutputStream rejects, failing the whole archive.
        writeBytesEntry("BVP-$startAt.bin", data)
    }

    private fun ZipOutputStream.writeEmbEntry(embBlob: EmbFile) {
        writeBytesEntry(buildEmbFileName(embBlob), embBlob.contents)
    }

    private fun ZipOutputStream.writeTextEntry(name: String, text: String) {
        putNextEntry(ZipEntry(name))
        // The writer is flushed but not closed, so the zip stream stays open.
        val writer = bufferedWriter(Charsets.UTF_8)
        writer.write(text)
        writer.flush()
        closeEntry()
    }

    private fun ZipOutputStream.writeIbiEntry(data: ByteArray) {
        // The name uses the time of writing, not a time taken from the intervals.
        writeBytesEntry("IBI-${System.currentTimeMillis()}.bin", data)
    }

    private fun ZipOutputStream.writeBytesEntry(name: String, data: ByteArray) {
        putNextEntry(ZipEntry(name))
        write(data, 0, data.size)
        closeEntry()
    }

    private fun buildArchiveName(label: String, timestamp: Long): String {
        // The write time is formatted in UTC to the millisecond, while the timestamp argument only
        // contributes whole seconds: 12345678 ms becomes 12345.
        val fileFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssSSS'Z'")
        val now = ZonedDateTime.now().withZoneSameInstant(ZoneOffset.UTC)
        val formattedDate = fileFormatter.format(now)
        val unix = timestamp / 1000
        return "ZPT_${label}_${formattedDate}_$unix.zip"
            .replace(" ", "_")
            .replace("-", "_")
            .replace("/", "_")
            .replace(":", "_")
            .replace("+", "")
            .trim()
    }

    private fun buildEmbFileName(embBlob: EmbFile): String {
        val sequenceNumber = embBlob.sequenceId
        val unixTime = embBlob.creationDate.toEpochMilli()
        // For example, sequence 7 created at 5000 ms gives "EMB-7-5000.emb".
        return "EMB-$sequenceNumber-$unixTime.emb"
    }

    private fun logArchiveCreated(name: String, sequence: UInt?) {
        var msg = "Archive $name created"
        // The sequence is added only when present; createArchive passes null for an empty EMB
        // list.
        if (sequence != null) msg += ", seq: $sequence"
        LoggerUtils.logInfo(msg)
    }

    /**
     * Any file with a zip extension counts, whatever its name.
     */
    private fun File.isArchiveZipFile(): Boolean = this.extension == "zip"

    private fun File.isLegacyZipFile(): Boolean = this.extension == "zip"

    private class ArchiveNameComparator : Comparator<File> {
        /**
         * This is a plain case-sensitive string comparison, so with the shared "ZPT_" prefix,
         * archives sort by label first and then by write time.
         */
        override fun compare(o1: File, o2: File): Int = o1.name.compareTo(o2.name)
    }
}
