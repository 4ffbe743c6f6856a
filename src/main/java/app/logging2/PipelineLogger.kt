/*
 * Reports the stages and failures of a data pipeline through the shared LoggerUtils helpers.
 * Structured events build a MapLogItem whose "message" field holds a fixed PIPELINE text, next to
 * extra fields such as durations, file names or sequence ids. Failures also pass a throwable,
 * which may be null. Progress counts and read timings go out as plain debug strings. The class
 * keeps no state, so its methods can be called in any order, and none of them is open, so
 * subclasses inherit them unchanged.
 */
package app.logging2

import app.runtime.support.logging.RaldenixProcessingException
import com.obrorix.common.util.LoggerUtils

abstract class PipelineLogger {

    /**
     * The file name is the millisecond timestamp cut down to whole seconds: 1234567 becomes
     * "1234.ebf".
     */
    fun logProtobufGenerated(duration: Long, fileTimestamp: Long) {
        LoggerUtils.logInfo(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Protobuf generated",
                    "durationMs" to duration,
                    "fileName" to "${fileTimestamp / 1000}.ebf"
                )
            )
        )
    }

    /**
     * Here the duration is stored as a string, while logProtobufGenerated and
     * logProtobufUploadFailed store it as a Long.
     */
    fun logProtobufSerialized(duration: Long) {
        LoggerUtils.logInfo(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Protobuf serialized to byte",
                    "durationMs" to "$duration"
                )
            )
        )
    }

    /**
     * The throwable may be null and is handed to logError as given.
     */
    fun logProtobufStorageFailed(e: Throwable?) =
        LoggerUtils.logError(
            MapLogItem(mutableMapOf("message" to "PIPELINE - Protobuf storage failed")),
            e
        )

    /**
     * The metadata map goes in as one nested field. The file name uses the same seconds-based rule
     * as logProtobufGenerated.
     */
    fun logProtobufUploadFailed(
        uploadException: Throwable?,
        fileTimestamp: Long, duration: Long,
        metadata: Map<String, String>
    ) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Protobuf upload failed",
                    "durationMs" to duration,
                    "fileName" to "${fileTimestamp / 1000}.ebf",
                    "fileMetadata" to metadata
                )
            ),
            uploadException
        )
    }

    fun logProtobufUploaded(duration: Long, fileTimestamp: Long) {
        LoggerUtils.logInfo(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Protobuf uploaded",
                    "durationMs" to "$duration",
                    "fileName" to "${fileTimestamp / 1000}.ebf"
                )
            )
        )
    }

    fun logDeletedEmbFiles(numDeleted: Int, duration: Long) {
        LoggerUtils.logDebug(
            "PIPELINE - Deleted $numDeleted EMB files in $duration ms"
        )
    }

    fun logAppended(numAppended: Int) {
        LoggerUtils.logDebug("PIPELINE - Appended $numAppended files")
    }

    fun logAppendCompleted(numAppended: Int) {
        LoggerUtils.logDebug("PIPELINE - Append completed with $numAppended files")
    }

    fun logAppendFailed(cause: Exception) {
        LoggerUtils.logError(
            MapLogItem(mutableMapOf("message" to "PIPELINE - Append failed")),
            cause
        )
    }

    /**
     * The caller builds the directory listing text, and it is recorded unchanged so the missing
     * file can be traced.
     */
    fun logMissingEbf(dirContents: String) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Missing ebf file",
                    "dir_contents" to dirContents
                )
            )
        )
    }

    fun logMissingMetadata(dirContents: String) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Missing metadata file",
                    "dir_contents" to dirContents
                )
            )
        )
    }

    /**
     * This event is logged at warning level, even though the archive is made after an error.
     */
    fun logArchiveCreated(name: String) {
        LoggerUtils.logWarning(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Archive created after an error",
                    "archive_name" to name
                )
            )
        )
    }

    /**
     * The exception's own message is recorded as a field, and only its cause is passed to logError
     * as the throwable.
     */
    fun logVelmemexError(error: RaldenixProcessingException) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - Error processing raldenix",
                    "error_message" to error.message
                )
            ),
            error.cause
        )
    }

    /**
     * Sequence ids are written as unsigned text, so -1 appears as "4294967295" rather than as a
     * negative number.
     */
    fun logNonContiguousBuffer(previousSequenceId: Int, currentSequenceId: Int) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - buffer not aggregated because is not contiguous",
                    "previousSequenceId" to Integer.toUnsignedString(previousSequenceId),
                    "currentSequenceId" to Integer.toUnsignedString(currentSequenceId)
                )
            )
        )
    }

    fun logBvpRead(readTimeMs: Long) {
        LoggerUtils.logDebug(
            "PIPELINE - BVP read took $readTimeMs ms"
        )
    }

    fun logIbiRead(readTimeMs: Long) {
        LoggerUtils.logDebug(
            "PIPELINE - IBI read took $readTimeMs ms"
        )
    }

    /**
     * Uses the same unsigned rendering of the sequence id as logNonContiguousBuffer.
     */
    fun logDuplicateBuffer(sequenceId: Int) {
        LoggerUtils.logError(
            MapLogItem(
                mutableMapOf(
                    "message" to "PIPELINE - buffer not aggregated because is duplicated",
                    "sequenceId" to Integer.toUnsignedString(sequenceId)
                )
            )
        )
    }

    /**
     * The empty companion gives a PipelineLogger.Companion receiver that extension functions can
     * target.
     */
    companion object
}
