/*
 * Turns a stream of stored EMB files into saved raw-data records and per-file events. accept only
 * stores files. start launches a collector on the storage's storedEmbFiles flow that parses each
 * file, feeds new data to the raldenix processor and publishes an event on onEmbFileEvent. The
 * collector then folds the results with scan into an AppendResult state machine. It saves a joined
 * buffer with its files whenever a chain completes or breaks, and records unparseable files as
 * invalid EMBs. start and stop share observeJob, which keeps at most one pipeline job, and they
 * also schedule or cancel the upload job.
 */
package app.raldenix.dsp

import app.healthmonitor.logic.VelmemexAgent
import app.runtime.support.logging.RaldenixProcessingException
import app.velmemex.core.BvpValues
import app.aura.EmbFile
import app.logging2.PipelineLogger
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.device.plus.RaldenixProcessor
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesConsumer
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesStorage
import com.obrorix.healthmonitor.logic.device.plus.RawDataAppender
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer
import com.obrorix.healthmonitor.logic.device.plus.RawDataParser
import com.obrorix.healthmonitor.storage.RawDataRepository
import com.obrorix.healthmonitor.storage.RawDataUploadJobHandler
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Delegating CoroutineScope makes this the scope given to launchIn; with the default
 * SupervisorJob, a failed or cancelled pipeline job does not cancel the scope, so start can launch
 * again after stop.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CoroutinesEmbFilesConsumer(
    private val embFilesStorage: EmbFilesStorage,
    private val rawDataParser: RawDataParser,
    private val rawDataAppender: RawDataAppender,
    private val rawDataRepository: RawDataRepository,
    private val raldenixProcessor: RaldenixProcessor,
    private val velmemexAgent: VelmemexAgent,
    private val rawDataUploadJobHandler: RawDataUploadJobHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )
) : EmbFilesConsumer, CoroutineScope by coroutineScope {

    /**
     * Has no replay and no buffer, so emit suspends the pipeline until every current subscriber
     * has taken the event, and an event emitted while nobody subscribes is dropped.
     */
    private val _onEmbFileEvent = MutableSharedFlow<RawDataParseResult>()

    override val onEmbFileEvent: Flow<RawDataParseResult> = _onEmbFileEvent

    /**
     * Serializes storeEmbFile calls from concurrent accept callers; the pipeline reads storage
     * without taking this lock.
     */
    private val mutex = Mutex()

    /**
     * Holds the running pipeline job, or null when stopped; start and stop change it atomically so
     * concurrent calls keep at most one job.
     */
    private val observeJob = AtomicReference<Job?>(null)

    /**
     * Returns whatever storeEmbFile returns; processing happens later, when the file shows up on
     * storedEmbFiles.
     */
    override suspend fun accept(embFile: EmbFile) = mutex.withLock {
        embFilesStorage.storeEmbFile(embFile)
    }

    override fun start(deviceSerialNumber: String) {
        // Quick exit when a pipeline already runs; the compareAndSet below covers two callers
        // passing this check together.
        if (observeJob.get() != null) {
            return
        }
        val job = observeEmbFiles(scope = this, deviceSerialNumber)
        // Another caller started the pipeline in the meantime
        if (!observeJob.compareAndSet(null, job)) {
            // The losing caller cancels only the job it just launched, and the stored job keeps
            // running.
            job.cancel()
        }
        // Called on every start that gets past the first check, including the caller that lost the
        // race.
        rawDataUploadJobHandler.scheduleJob()
    }

    override fun stop() {
        // getAndSet hands the job to only one caller, so concurrent stops cancel it once and a
        // later start launches a fresh pipeline.
        observeJob.getAndSet(null)?.cancel()
        rawDataUploadJobHandler.cancelJob()
    }

    /**
     * Events are emitted before the Skipped filter, so subscribers hear about files that never
     * reach the reducer. scan emits Idle first, then one state per file: contiguous successes A,
     * B, C give Appending([A]), Appending([A,B]) and, once isAppendAvailable turns false,
     * AppendCompleted([A,B,C]). Any exception other than those caught downstream ends the launched
     * job.
     */
    private fun observeEmbFiles(
        scope: CoroutineScope,
        deviceSerialNumber: String
    ): Job = embFilesStorage.storedEmbFiles
        .map { embFile ->
            parseEmbFileAndProcessRaldenix(
                deviceSerialNumber = deviceSerialNumber,
                embFile = embFile
            )
        }
        .onEach { parseResult ->
            emitEvent(parseResult, deviceSerialNumber)
        }
        // Skipped files take no part in appending
        .filter { parseResult ->
            parseResult !is ParseResult.Skipped
        }
        .scan(AppendResult.Idle as AppendResult, ::reduce)
        .onEach { appendResult ->
            when (appendResult) {
                is AppendResult.Appending -> {
                    // Appending states are only logged; nothing is saved until the chain completes
                    // or breaks.
                    logAppended(appendResult.appendedEmbFiles.size)
                }

                is AppendResult.AppendCompleted -> {
                    logAppendCompleted(appendResult.appendedEmbFiles.size)

                    // Persists the complete joined buffer together with every file that went into
                    // it.
                    rawDataRepository.saveRawData(
                        rawDataBuffer = appendResult.rawDataBuffer,
                        processedEmbs = appendResult.appendedEmbFiles
                    )
                }

                is AppendResult.EmbParsingFailed -> {
                    // The unparseable file is recorded with its cause, and then any chain it
                    // interrupted is saved below.
                    rawDataRepository.saveInvalidEmb(
                        embFile = appendResult.failedEmbFile,
                        exception = appendResult.cause
                    )

                    val lastValidDataBuffer = appendResult.lastValidDataBuffer
                    if (lastValidDataBuffer != null) {
                        // Holds because a non-null buffer only comes with the files it was built
                        // from (Appending's chain, or AppendFailed's failed file).
                        check(appendResult.appendedEmbFiles.isNotEmpty()) {
                            "Cannot have a data buffer without EMB files"
                        }
                        rawDataRepository.saveRawData(
                            rawDataBuffer = lastValidDataBuffer,
                            processedEmbs = appendResult.appendedEmbFiles
                        )
                    }
                }

                is AppendResult.AppendFailed -> {
                    // Saves the chain built before the failing file; the failing file's own buffer
                    // stays in the state for the next reduce step.
                    logAppendFailed(appendResult.cause)
                    val lastValidDataBuffer = appendResult.lastValidDataBuffer
                    if (lastValidDataBuffer != null) {
                        check(appendResult.appendedEmbFiles.isNotEmpty()) {
                            "Cannot have a data buffer without EMB files"
                        }
                        rawDataRepository.saveRawData(
                            rawDataBuffer = lastValidDataBuffer,
                            processedEmbs = appendResult.appendedEmbFiles
                        )
                    }
                }

                // Reached only for the seed value scan emits before any file, because reduce never
                // returns Idle.
                AppendResult.Idle -> {}
            }
        }
        .launchIn(scope = scope)

    /**
     * Maps each parse result to a public event: a Failure is reported as Skipped with
     * DiscardedReason, a null parse as Skipped with DuplicateReason, and a Success as Consumed
     * with the serial number and buffer.
     */
    private suspend fun emitEvent(
        result: ParseResult,
        deviceSerialNumber: String
    ) = when (result) {
        is ParseResult.Failure -> {
            _onEmbFileEvent.emit(
                RawDataParseResult.Skipped(
                    embFile = result.embFile,
                    reason = RawDataParseResult.SkipReason.DiscardedReason
                )
            )
        }

        is ParseResult.Skipped -> {
            _onEmbFileEvent.emit(
                RawDataParseResult.Skipped(
                    embFile = result.embFile,
                    reason = RawDataParseResult.SkipReason.DuplicateReason
                )
            )
        }

        is ParseResult.Success -> {
            _onEmbFileEvent.emit(
                RawDataParseResult.Consumed(
                    embFile = result.embFile,
                    deviceSerialNumber = deviceSerialNumber,
                    rawDataBuffer = result.rawDataBuffer
                )
            )
        }
    }

    /**
     * Reducer for scan; Skipped never arrives here because observeEmbFiles filters it out before
     * scan.
     */
    private fun reduce(state: AppendResult, event: ParseResult): AppendResult = when (event) {
        is ParseResult.Failure -> reduceFailure(state, event)
        is ParseResult.Skipped -> throw NotImplementedError()
        is ParseResult.Success -> reduceSuccess(state, event)
    }

    /**
     * Example: state Appending([A,B], bufAB) and file C failing to parse give
     * EmbParsingFailed([A,B], bufAB, C), so the collector records C as invalid and saves A and B
     * with bufAB.
     */
    private fun reduceFailure(
        state: AppendResult,
        failure: ParseResult.Failure
    ): AppendResult {
        // Appending carries its chain forward, and AppendFailed the file that failed to append
        // (dropped after a duplicate, as a following success does). Any other state yields no
        // files and a null buffer, so the null check in the collector skips saving.
        val (appendedEmbFiles, lastValidDataBuffer) = when (state) {
            is AppendResult.Appending -> {
                state.appendedEmbFiles to state.rawDataBuffer
            }

            is AppendResult.AppendFailed -> {
                if (state.cause is DuplicatedBufferException) emptyList<EmbFile>() to null
                else listOf(state.failedEmbFile) to state.failedDataBuffer
            }

            else -> {
                emptyList<EmbFile>() to null
            }
        }

        return AppendResult.EmbParsingFailed(
            appendedEmbFiles = appendedEmbFiles,
            lastValidDataBuffer = lastValidDataBuffer,
            failedEmbFile = failure.embFile,
            cause = failure.cause
        )
    }

    /**
     * Joins the new buffer onto the current chain through rawDataAppender; isAppendAvailable on
     * the joined buffer decides whether to keep Appending or to emit AppendCompleted for saving.
     */
    private fun reduceSuccess(state: AppendResult, success: ParseResult.Success): AppendResult {
        val nextDataBuffer = success.rawDataBuffer
        val nextEmbFile = success.embFile
        return when (state) {
            is AppendResult.Idle,
            is AppendResult.AppendCompleted,
            is AppendResult.EmbParsingFailed -> {
                // Starts a fresh one-file chain; any chain that ended in the previous state was
                // already saved when that state was collected.
                AppendResult.Appending(
                    appendedEmbFiles = listOf(nextEmbFile),
                    rawDataBuffer = nextDataBuffer
                )
            }

            is AppendResult.AppendFailed -> {
                when (state.cause) {
                    // After a duplicate buffer, appending restarts from the new file
                    is DuplicatedBufferException -> {
                        AppendResult.Appending(
                            appendedEmbFiles = listOf(nextEmbFile),
                            rawDataBuffer = nextDataBuffer,
                        )
                    }

                    else -> {
                        // The failed file from a non-contiguous break seeds the next chain: after
                        // AppendFailed with failed file C, a following D tries bufC plus bufD and,
                        // if that joins, yields Appending([C, D]).
                        try {
                            val appendedRawDataBuffer =
                                rawDataAppender.appendBuffers(state.failedDataBuffer, nextDataBuffer)
                            val appendedEmbFiles = listOf(state.failedEmbFile, nextEmbFile)
                            if (rawDataAppender.isAppendAvailable(appendedRawDataBuffer)) {
                                AppendResult.Appending(
                                    appendedEmbFiles = appendedEmbFiles,
                                    rawDataBuffer = appendedRawDataBuffer
                                )
                            } else {
                                AppendResult.AppendCompleted(
                                    appendedEmbFiles = appendedEmbFiles,
                                    rawDataBuffer = appendedRawDataBuffer
                                )
                            }
                        } catch (cause: DuplicatedBufferException) {
                            logDuplicateBuffer(nextDataBuffer.sequenceId.toInt())
                            // The earlier failed file now plays the saved chain, and the new file
                            // becomes the pending failed one.
                            AppendResult.AppendFailed(
                                appendedEmbFiles = listOf(state.failedEmbFile),
                                lastValidDataBuffer = state.failedDataBuffer,
                                failedEmbFile = nextEmbFile,
                                failedDataBuffer = nextDataBuffer,
                                cause = cause
                            )
                        } catch (cause: NonContiguousBufferException) {
                            logNonContiguousBuffer(
                                previousSequenceId = state.failedDataBuffer.sequenceId.toInt(),
                                currentSequenceId = nextDataBuffer.sequenceId.toInt()
                            )
                            AppendResult.AppendFailed(
                                appendedEmbFiles = listOf(state.failedEmbFile),
                                lastValidDataBuffer = state.failedDataBuffer,
                                failedEmbFile = nextEmbFile,
                                failedDataBuffer = nextDataBuffer,
                                cause = cause
                            )
                        }
                    }
                }
            }

            is AppendResult.Appending -> {
                try {
                    val appendedRawDataBuffer =
                        rawDataAppender.appendBuffers(state.rawDataBuffer, nextDataBuffer)
                    // The plus operator builds a new list, so states emitted earlier keep their
                    // own file lists.
                    val appendedEmbFiles = state.appendedEmbFiles + nextEmbFile
                    if (rawDataAppender.isAppendAvailable(appendedRawDataBuffer)) {
                        AppendResult.Appending(
                            appendedEmbFiles = appendedEmbFiles,
                            rawDataBuffer = appendedRawDataBuffer
                        )
                    } else {
                        AppendResult.AppendCompleted(
                            appendedEmbFiles = appendedEmbFiles,
                            rawDataBuffer = appendedRawDataBuffer
                        )
                    }
                } catch (cause: DuplicatedBufferException) {
                    logDuplicateBuffer(nextDataBuffer.sequenceId.toInt())
                    // The chain so far is kept as the last valid data for the collector to save;
                    // the duplicate becomes failedEmbFile, which the next success or parse failure
                    // discards.
                    AppendResult.AppendFailed(
                        appendedEmbFiles = state.appendedEmbFiles,
                        lastValidDataBuffer = state.rawDataBuffer,
                        failedEmbFile = nextEmbFile,
                        failedDataBuffer = nextDataBuffer,
                        cause = cause
                    )
                } catch (cause: NonContiguousBufferException) {
                    logNonContiguousBuffer(
                        previousSequenceId = state.rawDataBuffer.sequenceId.toInt(),
                        currentSequenceId = nextDataBuffer.sequenceId.toInt()
                    )
                    // Same shape as the duplicate case, but with this cause a later success
                    // retries joining from this file instead of dropping it.
                    AppendResult.AppendFailed(
                        appendedEmbFiles = state.appendedEmbFiles,
                        lastValidDataBuffer = state.rawDataBuffer,
                        failedEmbFile = nextEmbFile,
                        failedDataBuffer = nextDataBuffer,
                        cause = cause
                    )
                }
            }
        }
    }

    /**
     * Outcome of parsing one file: Success carries its buffer, Skipped means the parser returned
     * null, and Failure holds the BufferArgumentException.
     */
    private sealed class ParseResult {

        data class Success(
            val embFile: EmbFile,
            val rawDataBuffer: RawDataBuffer
        ) : ParseResult()

        data class Skipped(
            val embFile: EmbFile
        ) : ParseResult()

        data class Failure(
            val embFile: EmbFile,
            val cause: Exception
        ) : ParseResult()
    }

    /**
     * States folded by scan: Appending and AppendCompleted carry a joined buffer, while
     * AppendFailed and EmbParsingFailed carry the chain to save (an empty list and a null buffer
     * when there is none) plus the file that broke it.
     */
    private sealed class AppendResult {

        data class Appending(
            val appendedEmbFiles: List<EmbFile>,
            val rawDataBuffer: RawDataBuffer
        ) : AppendResult()

        data class AppendCompleted(
            val appendedEmbFiles: List<EmbFile>,
            val rawDataBuffer: RawDataBuffer
        ) : AppendResult()

        data class AppendFailed(
            val appendedEmbFiles: List<EmbFile>,
            val lastValidDataBuffer: RawDataBuffer?,
            val failedEmbFile: EmbFile,
            val failedDataBuffer: RawDataBuffer,
            val cause: Exception
        ) : AppendResult()

        data class EmbParsingFailed(
            val appendedEmbFiles: List<EmbFile>,
            val lastValidDataBuffer: RawDataBuffer?,
            val failedEmbFile: EmbFile,
            val cause: Exception
        ) : AppendResult()

        /**
         * Seed state only; reduce never produces it.
         */
        object Idle : AppendResult()
    }

    private suspend fun parseEmbFileAndProcessRaldenix(
        deviceSerialNumber: String,
        embFile: EmbFile
    ): ParseResult {
        // Parses the file's contents with its sequence id; a BufferArgumentException becomes
        // Failure, so later files are still processed.
        val rawDataBuffer = try {
            rawDataParser.parse(embFile.contents, embFile.sequenceId)
        } catch (cause: BufferArgumentException) {
            return ParseResult.Failure(
                embFile = embFile,
                cause = cause
            )
        }
        // A null buffer becomes Skipped, which emitEvent reports as a duplicate and the filter
        // keeps out of appending.
        rawDataBuffer ?: return ParseResult.Skipped(embFile)

        // Files already processed still return their buffer so they keep taking part in appending,
        // without feeding raldenix twice.
        if (embFile.areRaldenixProcessed) {
            return ParseResult.Success(embFile = embFile, rawDataBuffer = rawDataBuffer)
        } else {
            logSystemEvents(rawDataBuffer, deviceSerialNumber)
            logTagEvents(rawDataBuffer, deviceSerialNumber)
            // When appendData returns false, no raldenix are read and the file stays unmarked, but
            // its buffer still joins the chain.
            if (!raldenixProcessor.appendData(rawDataBuffer)) {
                return ParseResult.Success(embFile = embFile, rawDataBuffer = rawDataBuffer)
            }
            val raldenix = raldenixProcessor.getRaldenix()
            // On RaldenixProcessingException the file stays unmarked, though some raldenix may
            // already have been handled. Its raw data is still returned for appending.
            try {
                raldenix.forEach { velmemex ->
                    velmemexAgent.handleRaldenix(velmemex)
                }
                // IBI and BVP values are saved for this file only when non-empty, and the file is
                // marked only after the handler calls and these saves have completed.
                val pelneRel: LongArray = raldenixProcessor.getPelneRel()
                val bvpValues: BvpValues = raldenixProcessor.getBvpValues()

                if (pelneRel.isNotEmpty()) {
                    rawDataRepository.saveIbiForEmb(embFile, pelneRel)
                }
                if (bvpValues.values.isNotEmpty()) {
                    rawDataRepository.saveBvpForEmb(embFile, bvpValues)
                }
                embFilesStorage.markRaldenixProcessed(embFile)
            } catch (cause: RaldenixProcessingException) {
                logVelmemexError(cause)
            }
            return ParseResult.Success(embFile = embFile, rawDataBuffer = rawDataBuffer)
        }
    }

    private fun logSystemEvents(
        rawDataBuffer: RawDataBuffer,
        deviceSerialNumber: String
    ) {
        // Each property map gets the serial number under "sn"; as the right operand of plus, it
        // replaces any "sn" already present. System events are logged as warnings, while tag
        // events below are logged as info.
        rawDataParser.getSystemEventsProperties(rawDataBuffer).onEach { systemEventProperties ->
            LoggerUtils.logWarning(
                logItem = SystemEventLog(
                    message = "FW System Event",
                    properties = systemEventProperties + mapOf("sn" to deviceSerialNumber)
                )
            )
        }
    }

    private fun logTagEvents(
        rawDataBuffer: RawDataBuffer,
        deviceSerialNumber: String
    ) {
        rawDataParser.getTagEventsProperties(rawDataBuffer).onEach { tagEventProperties ->
            LoggerUtils.logInfo(
                logItem = SystemEventLog(
                    message = "FW Tag Event",
                    properties = tagEventProperties + mapOf("sn" to deviceSerialNumber)
                )
            )
        }
    }

    /**
     * Through this companion, PipelineLogger members are callable without qualification inside
     * this class.
     */
    companion object : PipelineLogger()
}
