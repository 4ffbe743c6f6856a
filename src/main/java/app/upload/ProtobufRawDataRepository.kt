/*
 * Builds an uploadable protobuf session from a recorded raw-data buffer and the IBI timestamps and
 * BVP values stored for its source files. It stores the session as an EBF file, optionally
 * archives the source files, and deletes those files and their stored side data. saveRawData
 * drives the sequence: read side data, encode, try to store, choose archiving from the storage
 * strategy, then clean up only if the data was stored or archived. saveIbiForEmb and saveBvpForEmb
 * write the per-file side data earlier, keyed by sequence id and creation time, and the load and
 * delete helpers rebuild the same keys. The class is also its own coroutine scope on the IO
 * dispatcher, which it uses to run a periodic upload job; the handle for that job is held in an
 * atomic reference.
 */
package app.upload

import app.aura.EmbFile
import app.raldenix.dsp.EmbFilesManager
import app.raldenix.dsp.EmbraceRawDataBuffer
import app.raldenix.dsp.toEdaReconstructionParams
import app.buffer.model.ppgGreenRate
import app.buffer.model.recordingDurationSeconds
import app.device.support.ExposedByteArrayOutputStream
import app.logging2.PipelineLogger
import app.session.PPGDefaults
import app.session.SessionEncoder
import app.session.Enrollment2
import app.session.User
import app.session.store.BvpValuesId
import app.session.store.BvpValuesStore
import app.velmemex.core.BvpValues
import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.embracebuffer.aggregation.EmbraceAppendableBuffer
import com.obrorix.format.protobuf.ObrorixFormatProtobuf
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.device.plus.EdaParametersProvider
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.ArchiveStrategy
import com.obrorix.healthmonitor.storage.RawDataRepository
import com.obrorix.healthmonitor.storage.RawDataStorageStrategy
import com.obrorix.healthmonitor.storage.RawDataUploadJobHandler
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import enrollment.model.EnrollmentRecord
import pelnerel.IbiTimestampId
import pelnerel.IbiTimestampStore
import java.time.Duration
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.math.round
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class ProtobufRawDataRepository(
    private val appStorage: AppStorage,
    private val embFilesManager: EmbFilesManager,
    private val ebfFileLocalDataSource: EbfFileLocalDataSource,
    private val rawDataStorageStrategy: RawDataStorageStrategy,
    private val edaParametersProvider: EdaParametersProvider,
    private val enrollmentAgent: EnrollmentAgent,
    private val pelneRelDataSource: IbiTimestampStore,
    private val bvpValuesDataSource: BvpValuesStore,
    private val dispatcherProvider: DispatcherProvider,
    private val rawDataUploadJob: RawDataUploadJob,
    coroutineScope: CoroutineScope,
) : RawDataRepository, RawDataUploadJobHandler, CoroutineScope {

    /**
     * The given scope merged with the IO dispatcher. coroutineContext exposes it, so work
     * scheduled with this repository runs on IO under the caller's scope job.
     */
    private val coroutineScope = coroutineScope + dispatcherProvider.io()
    /**
     * Handle of the currently scheduled upload job, or null when none is scheduled; only
     * scheduleJob and cancelJob change it.
     */
    private val uploadJobRef = AtomicReference<Job?>()

    companion object : PipelineLogger() {
        // Interval handed to rawDataUploadJob.schedule each time scheduleJob runs.
        private val ARCHIVES_UPLOAD_JOB_INTERVAL = Duration.ofMinutes(2)
    }

    // generate protobuffer raw data object and save it in file
    override suspend fun saveRawData(buffer: RawDataBuffer, embFiles: List<EmbFile>) {
        // Throws IllegalStateException before any side data is read if no device serial is stored.
        val deviceSerialNumber = checkNotNull(appStorage.deviceSerialNumber)

        val ibiStartTime = System.currentTimeMillis()
        // The elapsed time logged next covers only this store read.
        val pelneRel = loadPelneRel(embFiles)
        val ibiTimeTaken = System.currentTimeMillis() - ibiStartTime
        logIbiRead(ibiTimeTaken)

        val bvpStartTime = System.currentTimeMillis()
        val bvpValues = loadBvpValues(embFiles)
        val bvpTimeTaken = System.currentTimeMillis() - bvpStartTime
        logBvpRead(bvpTimeTaken)

        // embFiles.first() throws NoSuchElementException on an empty list, so callers must pass at
        // least one file.
        val uploadResult = generateProtobuf(
            deviceSerialNumber = deviceSerialNumber,
            buffer = buffer,
            firstSequenceId = embFiles.first().sequenceId,
            pelneRel = pelneRel,
            bvpValues = bvpValues,
        )
        val uploadInfo = uploadResult.info

        // Null means encoding failed and storage was never tried; otherwise a Result that holds
        // either success or the captured storage exception.
        val storageAttemptResult = when (uploadResult) {
            is UploadResult.Success -> {
                // A storage exception other than cancellation is captured rather than thrown, so the
                // archive decision and cleanup below still run.
                runCatching {
                    saveProtobuf(
                        deviceSerialNumber = deviceSerialNumber,
                        info = uploadInfo,
                        protobufSession = uploadResult.protobuf,
                    )
                }.onFailure { if (it is CancellationException) throw it }
            }

            is UploadResult.Failure -> {
                null
            }
        }
        // Only a storage exception is logged here; an encoding failure leaves the result null and
        // logs nothing.
        storageAttemptResult?.exceptionOrNull()?.let { throwable ->
            logProtobufStorageFailed(throwable)
        }
        // Example: encoding Failure gives attempted=false and success=false; a storeProtobuf throw
        // gives attempted=true and success=false.
        val storageAttempted = storageAttemptResult != null
        val storageSuccess = storageAttemptResult?.isSuccess == true

        val archiveStrategy = rawDataStorageStrategy.getArchiveStrategy()
        val shouldArchive = when (archiveStrategy) {
            ArchiveStrategy.ALWAYS -> true

            // Success implies attempted, so in effect this archives whenever storage did not
            // succeed, whether encoding or storing failed.
            ArchiveStrategy.ON_ERROR -> !storageAttempted || !storageSuccess

            else -> false
        }
        // The path can still be null when embFilesManager.createArchive returns null, which then
        // counts as not archived below.
        val archivePath = if (shouldArchive) {
            archiveRawData(embFiles, pelneRel, bvpValues, uploadInfo.timestampMillis)
        } else {
            null
        }
        // This only logs the path, and only under ON_ERROR; no log is written under ALWAYS.
        applyArchiveStrategy(
            archivePath,
            archiveStrategy,
        )

        // Source files are kept unless their data survives somewhere. Example: strategy ON_ERROR,
        // storage throws, archive returns a path, so cleanup runs. With a strategy outside ALWAYS
        // and ON_ERROR and a failed store, no cleanup runs and the files stay for a later attempt.
        val canCleanup = storageSuccess || archivePath != null
        if (canCleanup) {
            val deleteEmbsStartTime = System.currentTimeMillis()
            // The files are deleted first, then their IBI and BVP rows, so side data is only
            // removed once the files are gone.
            cleanupEmbFiles(embFiles)
            val deleteEmbsTimeTaken = System.currentTimeMillis() - deleteEmbsStartTime
            logDeletedEmbFiles(embFiles.size, deleteEmbsTimeTaken)
            persistPelneRel(embFiles)
            persistBvpTimestamps(embFiles)
        }
    }

    /**
     * Only one case is handled: an existing archive path under ON_ERROR gets logged.
     */
    private fun applyArchiveStrategy(archivePath: String?, archiveStrategy: ArchiveStrategy) {
        when {
            archivePath != null && archiveStrategy == ArchiveStrategy.ON_ERROR ->
                logArchiveCreated(archivePath)
        }
    }

    private suspend fun archiveRawData(
        embFiles: List<EmbFile>,
        pelneRel: List<Long>,
        bvpValues: List<BvpValues>,
        recordStartTimestamp: Long,
    ): String? {
        // Same precondition as saveRawData: a missing serial throws IllegalStateException.
        val deviceSerialNumber = checkNotNull(appStorage.deviceSerialNumber)
        return embFilesManager.createArchive(
            deviceSerialNumber,
            embFiles,
            pelneRel,
            bvpValues,
            recordStartTimestamp,
        )
    }

    /**
     * The invalid file is archived under its own creation time whatever the strategy; the strategy
     * only decides whether the path is logged.
     */
    override suspend fun saveInvalidEmb(embFile: EmbFile, exception: Exception) {
        val timestamp = embFile.creationDate.toEpochMilli()
        val archivePath = archiveInvalidEmb(embFile, timestamp, exception)
        applyArchiveStrategy(archivePath, rawDataStorageStrategy.getArchiveStrategy())
    }

    /**
     * The key (sequence id as a non-negative Long, creation time in epoch ms) must match the one
     * built in loadPelneRel and persistPelneRel, or those rows are never read back or deleted.
     */
    override suspend fun saveIbiForEmb(embFile: EmbFile, pelneRel: LongArray) {
        val sequenceId = embFile.sequenceId.toUInt()
        val creationDate = embFile.creationDate.toEpochMilli()

        pelneRelDataSource.insertTimestamps(
            sequenceId.toLong(),
            creationDate,
            pelneRel.toList(),
        )
    }

    /**
     * The window start timestamp is stored with the values so loadBvpValues can rebuild each
     * BvpValues. The key is built the same way as in persistBvpTimestamps.
     */
    override suspend fun saveBvpForEmb(embFile: EmbFile, bvpValues: BvpValues) {
        val sequenceId = embFile.sequenceId.toUInt()
        val creationDate = embFile.creationDate.toEpochMilli()
        val startTimestamp = bvpValues.startTimestamp
        val bvpArray = bvpValues.values

        bvpValuesDataSource.insertBvpValues(
            sequenceId.toLong(),
            creationDate,
            startTimestamp,
            bvpArray,
        )
    }

    /**
     * Archives one failed file together with its exception, keyed by the serial and the given
     * start time.
     */
    private suspend fun archiveInvalidEmb(
        embFile: EmbFile,
        recordStartTimestamp: Long,
        exception: Exception,
    ): String? {
        val deviceSerialNumber = checkNotNull(appStorage.deviceSerialNumber)
        return embFilesManager.createArchiveForFailedEmb(
            deviceSerialNumber,
            embFile,
            recordStartTimestamp,
            exception,
        )
    }

    private suspend fun cleanupEmbFiles(embFiles: List<EmbFile>) {
        embFilesManager.deleteEmbFiles(embFiles)
    }

    /**
     * Deletes, rather than saves, the IBI rows of the given files, using the same key construction
     * as saveIbiForEmb.
     */
    private fun persistPelneRel(embFiles: List<EmbFile>) {
        val ids = embFiles.map { embFile ->
            val sequenceId = embFile.sequenceId.toUInt()
            val creationDate = embFile.creationDate.toEpochMilli()
            IbiTimestampId(sequenceId = sequenceId.toLong(), creationDate = creationDate)
        }
        pelneRelDataSource.deleteTimestamps(ids)
    }

    /**
     * Deletes the BVP rows of the given files, using the same key construction as saveBvpForEmb.
     */
    private fun persistBvpTimestamps(embFiles: List<EmbFile>) {
        val ids = embFiles.map { embFile ->
            val sequenceId = embFile.sequenceId.toUInt()
            val creationDate = embFile.creationDate.toEpochMilli()
            BvpValuesId(sequenceId = sequenceId.toLong(), creationDate = creationDate)
        }
        bvpValuesDataSource.deleteBvpValues(ids)
    }

    private suspend fun generateProtobuf(
        deviceSerialNumber: String,
        buffer: RawDataBuffer,
        firstSequenceId: UInt,
        pelneRel: List<Long>,
        bvpValues: List<BvpValues>,
    ): UploadResult {
        // Any other RawDataBuffer type throws ClassCastException here, outside the try below, so
        // it propagates out of saveRawData.
        val embraceRawDataBuffer = buffer as EmbraceRawDataBuffer
        val enrollmentRecord = enrollmentAgent.getEnrollment()
        // A missing userId or a null from User.createOrNull throws before encoding; these errors
        // are not turned into UploadResult.Failure.
        val user = checkNotNull(appStorage.userId).let {
            User.createOrNull(it.toInt(), enrollmentRecord?.toUserInfo())
        } ?: throw IllegalStateException("Cannot create user for protobuf")

        // Suspends until the provider emits its first EDA parameters.
        val edaParameters = edaParametersProvider.edaParameters.first()

        val embraceBuffer = embraceRawDataBuffer.buffer
        // This value becomes the session timestamp, the archive start time and the EBF file
        // timestamp.
        val startTimestamp = embraceRawDataBuffer.buffer.startTimeMarker.elapsedMillis.toLong()

        // Built before the try so a Failure still carries the timing info used for archiving. The
        // duration is converted from seconds to microseconds; for example, 3600 s gives
        // 3_600_000_000 µs.
        val uploadInfo = UploadProtobufInfo(
            // An appended buffer reports its last file's id as sequenceId.
            sequenceId = firstSequenceId,
            lastSequenceId = if (embraceBuffer is EmbraceAppendableBuffer) {
                embraceBuffer.lastSequenceId
            } else {
                embraceBuffer.sequenceId
            },
            timestampMillis = startTimestamp,
            durationMicroseconds = embraceBuffer.recordingDurationSeconds() * 1_000_000,
            sourceBuffer = embraceBuffer,
        )

        // Only a RuntimeException thrown while encoding becomes Failure; other throwables
        // propagate to the caller.
        try {
            val builderStartTime = System.currentTimeMillis()
            // The timezone is the device's current offset in seconds (UTC+02:00 gives 7200). BVP
            // windows are summarized at the PPG green rate rounded to a whole number, so 63.8 Hz
            // becomes 64.0.
            val protobufSession = SessionEncoder.buildSession(
                buffer = embraceBuffer,
                serial = deviceSerialNumber,
                timezone = ZonedDateTime.now().offset.totalSeconds,
                user = user,
                isStreamData = false,
                variant = HardwareVariant.P1,
                ppgDefaults = PPGDefaults.createDefaults(embraceRawDataBuffer.buffer.sensorConfiguration),
                edaParams = edaParameters.toEdaReconstructionParams(
                    embraceBuffer.sensorConfiguration.edaBaselineADC,
                    embraceBuffer.sensorConfiguration.edaBaselineDAC,
                ),
                pelneRel = pelneRel,
                bvpData = bvpValues.summarize(round(embraceBuffer.ppgGreenRate())),
            )
            val builderTimeTaken = System.currentTimeMillis() - builderStartTime
            logProtobufGenerated(builderTimeTaken, startTimestamp)
            return UploadResult.Success(uploadInfo, protobufSession)
        } catch (t: RuntimeException) {
            return UploadResult.Failure(uploadInfo)
        }
    }

    /**
     * Ids are passed positionally in the order user, site, study, organization.
     */
    private fun EnrollmentRecord.toUserInfo() =
        Enrollment2(userInternalId, siteInternalId, studyInternalId, organizationInternalId)

    private suspend fun saveProtobuf(
        deviceSerialNumber: String,
        info: UploadProtobufInfo,
        protobufSession: ObrorixFormatProtobuf.Session,
    ) {
        // Switches to IO explicitly, because the caller's coroutine need not run on this
        // repository's scope.
        withContext(dispatcherProvider.io()) {
            // The stream is sized to the session's serialized size so writeTo fills it without
            // growing it.
            val protobufByteArray =
                ExposedByteArrayOutputStream(protobufSession.serializedSize).use { outputStream ->
                    val saveSerializationStartTime = System.currentTimeMillis()
                    protobufSession.writeTo(outputStream)
                    val saveSerializationTime =
                        System.currentTimeMillis() - saveSerializationStartTime
                    logProtobufSerialized(saveSerializationTime)
                    outputStream.toByteArray()
                }

            // Create metadata for storage
            val metadata = SessionUploadMetadata.fromProtobuf(protobufSession, info).toFormMap()
            val debugMetadata = DebugMetadata.fromSession(
                protobuf = protobufSession,
                buffer = info.sourceBuffer,
            )

            // On a key present in both maps, Map plus keeps the debug value.
            val finalMetadata = metadata + debugMetadata.toDebugMap()

            // Store in EBF file
            ebfFileLocalDataSource.storeProtobuf(
                timestamp = info.timestampMillis,
                fileMajorNumber = deviceSerialNumber,
                file = protobufByteArray,
                metadata = finalMetadata,
            )
        }
    }

    /**
     * Each row's timestamp list is concatenated into one flat list, in the order fetchTimestamps
     * returns the rows.
     */
    private fun loadPelneRel(embFiles: List<EmbFile>): List<Long> {
        val ids = embFiles.map { embFile ->
            val sequenceId = embFile.sequenceId.toUInt()
            val creationDate = embFile.creationDate.toEpochMilli()
            IbiTimestampId(sequenceId = sequenceId.toLong(), creationDate = creationDate)
        }
        val timestamps = pelneRelDataSource.fetchTimestamps(ids)

        val consolidatedTimestamps: List<Long> = timestamps.flatMap { it.pelneRel }

        return consolidatedTimestamps
    }

    /**
     * Each returned row becomes one BvpValues with its own start timestamp, so summarize later
     * receives one entry per stored window.
     */
    private fun loadBvpValues(embFiles: List<EmbFile>): List<BvpValues> {
        val ids = embFiles.map { embFile ->
            val sequenceId = embFile.sequenceId.toUInt()
            val creationDate = embFile.creationDate.toEpochMilli()
            BvpValuesId(sequenceId = sequenceId.toLong(), creationDate = creationDate)
        }
        val bvpValues = bvpValuesDataSource.getBvpValues(ids)

        val consolidatedBvpData: List<BvpValues> = bvpValues.map { bvpValuesRow ->
            BvpValues(
                bvpValuesRow.startTimestamp,
                bvpValuesRow.bvpValues,
            )
        }

        return consolidatedBvpData
    }

    /**
     * Cancels any previous job before scheduling a new one. If a concurrent call stored its job
     * first, compareAndSet fails and this call cancels the job it just made, so at most one job
     * stays referenced.
     */
    override fun scheduleJob() {
        uploadJobRef.getAndSet(null)?.cancel()
        val job = rawDataUploadJob.schedule(this, ARCHIVES_UPLOAD_JOB_INTERVAL)
        if (!uploadJobRef.compareAndSet(null, job)) {
            job.cancel()
        }
    }

    /**
     * Clears the reference and cancels the job in one atomic step; a no-op when nothing is
     * scheduled.
     */
    override fun cancelJob() {
        uploadJobRef.getAndSet(null)?.cancel()
    }

    /**
     * Exposes the IO-merged context, so coroutines launched on this repository, including the
     * scheduled upload job, run on IO.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
