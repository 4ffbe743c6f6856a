/*
 * Pulls recorded files from the device one at a time and hands each finished file to the delegate.
 * The packet handlers registered in init post their work on the serial queue under one tag. FILE
 * START, CONTENT and END packets, and the reply to the sync request, go into the single current
 * EmbTransfer. requestSync and internalSync create a transfer and send the 0x87 request.
 * onEmbTransferResult then reschedules, retries or ends the sync. endSyncing cancels the tagged
 * work and reports to the delegate. Shared state includes embTransfer, syncing, files,
 * syncRequestId and the retry counter.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Sequence
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.embraceplus.EmbTransfer.InterruptReason
import com.obrorix.embracebluetooth.embraceplus.packet.DownloadResponsePacket
import com.obrorix.embracebluetooth.embraceplus.packet.FileContentPacket
import com.obrorix.embracebluetooth.embraceplus.packet.FileEndPacket
import com.obrorix.embracebluetooth.embraceplus.packet.FileStartPacket
import com.obrorix.embracebluetooth.embraceplus.packet.InvalidCommandPacket
import java.util.concurrent.atomic.AtomicInteger

class EmbraceDownloadHandler(
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    override val queue: SerialQueue
) : EmbraceProtocolHandler {

    internal companion object : EmbraceLoggerScope("EmbraceDownloadHandler") {
        private const val AUTOMATIC_SYNC = true
        private const val ENABLED_SYNC = true
        /**
         * retryEmbTransmission allows five resends of a file with a bad checksum. On the sixth
         * failure it acknowledges the file so the firmware drops it.
         */
        private const val INVALID_EMB_SYNC_MAX_RETRY_COUNT = 5

        /**
         * Builds the detail map only from the arguments that were passed. The UInt sequence id is
         * logged as an Int.
         */
        private fun logDownloadTrace(message: String, sequenceId: UInt? = null, attempts: Int? = null) {
            return logger.d(
                "DOWNLOAD - $message",
                listOfNotNull(
                    sequenceId?.let { "sequence_id" to it.toInt() },
                    attempts?.let { "attempts" to it },
                ).toMap()
            )
        }

        private fun logTransferInterrupted(reason: EmbTransfer.InterruptReason, sequenceId: UInt? = null) {
            return logger.d(
                "Transfer interrupted",
                listOfNotNull(
                    sequenceId?.let { "sequence_id" to it.toInt() },
                    "reason" to reason.name,
                ).toMap()
            )
        }
    }

    /**
     * While true, requestSyncIfNeeded refuses to start a sync, and onEmbTransferResult ends
     * syncing after the current transfer finishes. onDisconnection clears it.
     */
    var suspended: Boolean = false

    /**
     * Every block this handler posts carries this tag, so endSyncing can drop all pending work
     * with one cancelAll.
     */
    private val queueTag: SerialQueue.Tag = SerialQueue.Tag.create()

    /**
     * Gates only requestSyncIfNeeded. Calling requestSync directly ignores it.
     */
    var isAutomaticSyncEnabled: Boolean = false

    /**
     * Pending file count taken from callers. It is decremented for each completed or flushed file
     * and never goes below zero. While it is positive, onEmbTransferResult keeps scheduling
     * transfers.
     */
    var files: Int = 0
        private set

    var delegate: EmbraceDownloadHandlerDelegate? = null

    /**
     * Sequence number of the latest 0x87 request. A download response carrying any other sequence
     * is ignored.
     */
    private var syncRequestId: UByte? = null

    /**
     * The single active transfer. internalSync clears it once it is Interrupted or Ack, and
     * endSyncing clears it when syncing ends.
     */
    private var embTransfer: EmbTransfer? = null

    var syncing: Boolean = false
        private set

    private val syncSequence = Sequence()

    /**
     * Minimum pending files for an automatic sync. With 5, a count of 4 is refused and 5 schedules
     * a sync.
     */
    var syncFilesCount: Int = 5

    /**
     * Set by stopSync and acted on only at the start of the next internalSync.
     */
    private var syncStopRequested: Boolean = false

    /**
     * Counts invalid-checksum retries of the same file. It is reset on a completed file, on most
     * other interrupts and in endSyncing.
     */
    private val transferRetryCount = AtomicInteger(0)

    init {
        // Packets with no active transfer are silently dropped because of the safe call.
        router.register(0x08.toUByte(), FileStartPacket.builder) { packet ->
            queue.async(queueTag) {
                logger.d("${embTransfer} packet FILE START ${packet.counter} ${packet.sequence} ${packet.size}")
                embTransfer?.process(packet)
                logDownloadTrace("Download Start packet", sequenceId = embTransfer?.sequenceId)
            }
        }

        router.register(0x09.toUByte(), FileContentPacket.builder) { packet ->
            queue.async(queueTag) {
                logger.d("${embTransfer} packet FILE CONTENT ${packet.counter}")
                embTransfer?.process(packet)
            }
        }

        router.register(0x0a.toUByte(), FileEndPacket.builder) { packet ->
            queue.async(queueTag) {
                logger.d("${embTransfer} packet FILE END ${packet.counter}")
                // An end packet is ignored when there is no transfer or the transfer has no
                // sequence id yet.
                val embTransfer = embTransfer ?: return@async
                // Read the sequence ID before the FILE END packet is processed
                val sequenceId = embTransfer.sequenceId ?: return@async

                embTransfer.process(packet)
                logDownloadTrace("Download End packet", sequenceId = embTransfer.sequenceId)

                // Three checks run in order: packet validation, consistency, then the delegate's
                // content check. The first two end as Incomplete, which is retried without limit.
                // A failed content check ends as InvalidChecksum, which is retried at most
                // INVALID_EMB_SYNC_MAX_RETRY_COUNT times.
                if (!embTransfer.validatePackets()) {
                    logger.e("embTransfer", mapOf("validatePackets()" to false, "sequenceId" to sequenceId.toInt()))
                    embTransfer.interrupt(EmbTransfer.InterruptReason.Incomplete)
                    return@async
                }

                if (!embTransfer.isConsistent) {
                    logger.e("embTransfer", mapOf("isConsistent" to false, "sequenceId" to sequenceId.toInt()))
                    embTransfer.interrupt(EmbTransfer.InterruptReason.Incomplete)
                    return@async
                }

                // Check if the checksum is OK
                if (!isEmbFileValid(embTransfer.embFileBytes, sequenceId)) {
                    logger.d("embTransfer invalid checksum $sequenceId")
                    embTransfer.interrupt(EmbTransfer.InterruptReason.InvalidChecksum)
                    return@async
                }

                // Acknowledge the received file to the firmware
                embTransfer.confirm()
                // The callback reads the field again because the transfer may have been cleared by
                // endSyncing before the command completes. A failed acknowledgement interrupts
                // with AckError.
                confirmFileReceived(sequenceId) { success ->
                    val embTransfer = this.embTransfer ?: return@confirmFileReceived
                    if (!success) {
                        logger.e("confirmFileReceived ackError", mapOf("sequenceId" to sequenceId))
                        embTransfer.interrupt(EmbTransfer.InterruptReason.AckError)
                        return@confirmFileReceived
                    }

                    // Posted back on the queue so ack runs in order with packet handling. It is
                    // dropped if endSyncing cancels the tag first.
                    queue.async(queueTag) {
                        embTransfer.ack()
                    }
                }

            }
        }

        router.register(0x87.toUByte(), DownloadResponsePacket.builder) { packet ->
            queue.async(queueTag) {
                val requestId = syncRequestId

                // A response that arrives when no sync command has been issued is logged and
                // ignored.
                if (requestId == null) {
                    logger.e("${embTransfer} - Unexpected - DownloadResponsePacket $packet")
                    return@async
                }

                val embTransfer = embTransfer ?: return@async

                // Response to a different request
                if (packet.sequence != requestId) {
                    logger.e("${embTransfer} Out of order - DownloadResponsePacket $packet")
                    return@async
                }

                val error = packet.error

                // Everything OK, download will continue
                if (error == null) {
                    logger.d("${embTransfer} requestSync() - EmbTransfer STARTED - Header should arrive")
                    logDownloadTrace("Download request accepted")
                    embTransfer.started()
                    return@async
                }

                logger.e("- ${embTransfer} EmbraceDownloadResponsePacket $error - try resetting...")
                // Any reported error becomes SyncRequestFailed. onEmbTransferResult handles it by
                // acknowledging the delegate's last known sequence id.
                embTransfer.interrupt(EmbTransfer.InterruptReason.SyncRequestFailed)
            }
        }

        // Only logged, and handled on the router's thread rather than on the queue.
        router.register(0xff.toUByte(), InvalidCommandPacket.builder) { packet ->
            logger.d("${embTransfer} - EmbraceInvalidCommandPacket $packet")
        }
    }

    /**
     * Interrupts any active transfer with Disconnection, then clears the file count and
     * suspension.
     */
    override fun onDisconnection() {
        embTransfer?.interrupt(EmbTransfer.InterruptReason.Disconnection)

        files = 0
        suspended = false
    }

    /**
     * Acknowledges sequence id 0 and ignores the outcome.
     */
    fun resetDownload() {
        reset { }
    }

    fun updateFileCount(files: Int) {
        this.files = files
    }

    /**
     * The count is stored even when the call refuses. It returns true only when a sync was posted.
     * The posted requestSync checks syncing again, so two quick calls start only one sync.
     */
    fun requestSyncIfNeeded(
        files: Int,
    ): Boolean {
        this.files = files

        // Ignore if auto sync is disabled
        if (!isAutomaticSyncEnabled) {
            logger.e("requestSyncIfNeeded() - isAutomaticSyncEnabled: ${isAutomaticSyncEnabled}")
            return false
        }

        if (syncing) {
            logger.d("requestSyncIfNeeded() - already syncing")
            return false
        }

        if (suspended) {
            logger.i("requestSyncIfNeeded() - sync is suspended")
            return false
        }

        if (this.files < syncFilesCount) {
            logger.d("requestSyncIfNeeded() - not enough files ${this.files}")
            return false
        }

        queue.async(queueTag) {
            requestSync()
        }

        return true
    }

    /**
     * Sets syncing and notifies the delegate once, before the first transfer. A call made while
     * already syncing does nothing.
     */
    fun requestSync() {
        if (syncing) return

        syncing = true

        delegate?.onStartSyncing()

        internalSync()
    }

    /**
     * Records a stop only when a sync is running. The current transfer is not cut short; the stop
     * takes effect at the next internalSync.
     */
    fun stopSync() {
        syncStopRequested = syncing
    }

    private fun internalSync() {
        logger.d("${embTransfer} internalSync() - files remaining: $files")

        if (syncStopRequested) {
            endSyncing()
            return
        }

        // Clear previous Transfer even if it was aborted
        with(embTransfer?.transferStatus) {
            if (this == EmbTransfer.Status.Interrupted || this == EmbTransfer.Status.Ack) {
                logger.d("$embTransfer requestSync() - Clearing previous EmbTransfer (status: ${embTransfer?.transferStatus})...")
                embTransfer = null
            }
        }

        if (embTransfer != null) {
            logger.d("$embTransfer requestSync() - EmbTransfer already in progress. Skip.")
            return
        }

        logger.d("$embTransfer requestSync() - Creating new EmbTransfer...")

        // The transfer is started and stored before the request is sent, so the response handler
        // finds it. Its result goes to onEmbTransferResult.
        val newTransfer = EmbTransfer(queue) { result -> onEmbTransferResult(result) }.apply { start() }
        embTransfer = newTransfer

        syncCommand { success ->
            val embTransfer = this.embTransfer ?: return@syncCommand
            if (success) {
                logger.d("$newTransfer requestSync() - written")
            } else {
                logger.d("$newTransfer requestSync() - write failed")
                embTransfer.interrupt(EmbTransfer.InterruptReason.CommandWriteFailed)
                endSyncing()
            }
        }
    }

    /**
     * Does nothing when not syncing. Otherwise it cancels pending tagged work, clears the transfer
     * and flags, and reports success when the last transfer was not Interrupted. require throws
     * IllegalArgumentException if syncing with no transfer.
     */
    private fun endSyncing(reason: EmbTransfer.InterruptReason? = null) {
        logger.d("${embTransfer} endSyncing()")

        if (!syncing) return

        require(embTransfer != null) { "embTransfer should not be nil at this point" }

        val embTransfer = embTransfer ?: return

        queue.cancelAll(queueTag)

        this@EmbraceDownloadHandler.embTransfer = null
        syncing = false
        syncStopRequested = false

        resetRetryCount()

        // If pull sync didn't fail, files have been transferred successfully
        delegate?.onEndSyncing(
            embTransfer.transferStatus != EmbTransfer.Status.Interrupted,
            reason
        )

    }

    private fun decrementFilesCount() {
        // Floors at zero: with files at 0 the count stays 0.
        this@EmbraceDownloadHandler.files = maxOf(0, files - 1)
    }

    /**
     * With the limit of 5, calls one to five acknowledge sequenceId - 1 so the firmware sends this
     * file again. The sixth call acknowledges the file itself, dropping it, then decrements files
     * and clears the counter.
     */
    private fun retryEmbTransmission(failedEmbFile: EmbBlob, fallbackDelay: Long) {
        // Could be possible that it is stuck in a loop with the same file.
        // Register the amount of retries and stop if it goes further a threshold.
        if (transferRetryCount.incrementAndGet() > INVALID_EMB_SYNC_MAX_RETRY_COUNT) {
            logDownloadTrace("Can't retry more", sequenceId = failedEmbFile.sequenceId)
            // If the retry threshold is reached, flush the file from the firmware by sending an Ack.
            confirmFileReceived(failedEmbFile.sequenceId) {
                resetRetryCount()
                decrementFilesCount()
                rescheduleSync(fallbackDelay)
            }
        } else {
            logDownloadTrace("Retrying transmission", sequenceId = failedEmbFile.sequenceId)
            // Reset to previous sequence ID so that this Emb is the first to be sent.
            reset(failedEmbFile.sequenceId - 1u) {
                // The callback ignores the success flag, so the sync is rescheduled even if the
                // reset command failed.
                rescheduleSync(fallbackDelay)
            }
        }
    }

    private fun rescheduleSync(fallbackDelay: Long) {
        // onEmbTransferResult passes 200 after a completed file and 5000 after an interrupt.
        queue.asyncAfter(fallbackDelay, queueTag) {
            internalSync()
        }
    }

    /**
     * syncRequestId is stored before the command is sent, so a fast response can already be
     * matched against it.
     */
    private fun syncCommand(function: ((Boolean) -> Unit)?) {
        val sequenceNumber = syncSequence.next()

        val command = EmbraceCommand(0x87.toUByte()).apply {
            requestId = sequenceNumber
        }

        syncRequestId = sequenceNumber

        execute(command, function)

    }

    private fun execute(command: EmbraceCommand, function: ((Boolean) -> Unit)? = null) {
        control.execute(command, function, null)
    }

    /**
     * Acknowledges the given sequence id, 0 by default. Failure is only logged, and the callback
     * runs in both cases.
     */
    private fun reset(sequenceId: UInt = 0u, function: (Boolean) -> Unit) {
        confirmFileReceived(sequenceId) { success ->
            if (!success) {
                logger.e("Failed to discard EMB with firmware", mapOf("sequence_id" to sequenceId.toInt()))
            }

            function(success)
        }
    }

    private fun resetRetryCount() {
        transferRetryCount.set(0)
    }

    /**
     * Sends command 0x0a with the sequence id as its payload. This is also how a file is discarded
     * or the position is rewound.
     */
    private fun confirmFileReceived(sequenceId: UInt, function: (Boolean) -> Unit) {
        execute(
            EmbraceCommand(
                0x0a.toUByte(),
                bytes = sequenceId.bytes()
            ),
            function
        )
    }

    fun stopSensors() {
        execute(
            EmbraceCommand(
                0x81.toUByte(),
                bytes = byteArrayOf(0)
            )
        )
    }

    /**
     * startRecording and stopRecording send the same command 0x82 and differ only in the payload
     * byte.
     */
    fun startRecording(function: ((Boolean) -> Unit)? = null) {
        execute(
            EmbraceCommand(
                0x82.toUByte(),
                bytes = byteArrayOf(2)
            ),
            function
        )
    }

    fun stopRecording() {
        execute(
            EmbraceCommand(
                0x82.toUByte(),
                bytes = byteArrayOf(0)
            )
        )
    }

    fun formatMemory() {
        execute(
            EmbraceCommand(
                0x88.toUByte()
            )
        )
    }

    /**
     * The result first updates state, then decides what follows. When suspended, syncing ends.
     * When files remain, the next step is rescheduled or the interrupt is handled. Otherwise
     * syncing ends. For example, a completed file with files at 1 drops the count to 0 and ends
     * syncing. An interrupt with files at 0 also ends syncing, without a retry.
     */
    private fun onEmbTransferResult(
        result: EmbTransfer.Result
    ) {
        var fallbackDelay: Long = 200
        var interruptReason: EmbTransfer.InterruptReason? = null
        var blobToRetry: EmbBlob? = null

        when (result) {
            is EmbTransfer.Result.Interrupted -> {
                logger.d("${embTransfer} EmbTransfer.onComplete() - interrupted")
                fallbackDelay = 5000
                interruptReason = result.reason
                blobToRetry = result.embBlob
            }

            is EmbTransfer.Result.Complete -> {
                logDownloadTrace("Transfer completed", sequenceId = result.embBlob.sequenceId, attempts = transferRetryCount.get())
                // Update values when a file is completed
                resetRetryCount()
                decrementFilesCount()
                logger.d("${embTransfer} EmbTransfer.onComplete() - files remaining: $files")
                delegate?.onEmbBlobCreated(result.embBlob)
                logger.d("${embTransfer} EmbTransfer.onComplete() - onEmbCreated, done.")
            }
        }

        if (suspended) {

            logger.d("EmbTransfer.onComplete() -> endSyncing due to suspended")

            endSyncing()

        } else if (files > 0) {

            if (interruptReason == null) {

                // Reached only after a completed file, so the next transfer starts after 200.
                rescheduleSync(fallbackDelay)

            } else {
                // An interrupt happened
                when (interruptReason) {
                    // A disconnection does not retry; it ends syncing and passes the reason to the
                    // delegate.
                    InterruptReason.Disconnection -> {
                        logDownloadTrace("Transfer interrupted due to disconnection")
                        logTransferInterrupted(reason = interruptReason, sequenceId = embTransfer?.sequenceId)
                        endSyncing(interruptReason)
                    }

                    InterruptReason.InvalidChecksum -> {
                        // error() throws IllegalStateException if the interrupted result carried
                        // no blob.
                        val blob = blobToRetry ?: error("Missing EmbBlob after computing an invalid checksum on it")
                        logTransferInterrupted(reason = interruptReason, sequenceId = embTransfer?.sequenceId)
                        retryEmbTransmission(blob, fallbackDelay)
                    }

                    InterruptReason.Incomplete -> {
                        blobToRetry?.let {
                            logDownloadTrace("Retrying transmission indefinitely", sequenceId = it.sequenceId)
                            // No max amount of retries in acknowledging an EMB mishandled
                            reset(it.sequenceId - 1u) {
                                rescheduleSync(fallbackDelay)
                            }
                        } ?: error("Missing EmbBlob after marking it as incomplete")
                    }

                    InterruptReason.SyncRequestFailed -> {
                        // Falls back to 0 when there is no delegate or it knows no previous
                        // sequence id. The counter is cleared before the reschedule.
                        val lastSequenceId = delegate?.lastEmbBlobSequenceId ?: 0u
                        reset(lastSequenceId) {
                            resetRetryCount()
                            rescheduleSync(fallbackDelay)
                        }
                    }

                    // These reasons need no rewind. The counter is cleared and the same request is
                    // sent again after the delay.
                    InterruptReason.Generic,
                    InterruptReason.Timeout,
                    InterruptReason.AckError,
                    InterruptReason.CommandWriteFailed -> {
                        logTransferInterrupted(reason = interruptReason, sequenceId = embTransfer?.sequenceId)
                        resetRetryCount()
                        rescheduleSync(fallbackDelay)
                    }
                }
            }
        } else {
            logger.d("EmbTransfer.onComplete() -> no remaining files")
            endSyncing()
        }
    }

    /**
     * Without a delegate every file counts as invalid, which leads to checksum retries and finally
     * a flush. Both failing results count as invalid.
     */
    private fun isEmbFileValid(fileBytes: ByteArray, sequenceId: UInt): Boolean {
        val delegate = delegate ?: run {
            logger.e("Unable to perform EMB contents validation due to missing delegate")
            return false
        }

        return when (delegate.onEmbBlobValidation(fileBytes, sequenceId)) {
            is ValidationResult.Valid -> true
            is ValidationResult.Invalid, is ValidationResult.InvalidChecksum -> false
        }
    }

    /**
     * Being sealed lets the when in isEmbFileValid cover all cases without an else branch.
     */
    sealed class ValidationResult {
        internal object Valid : ValidationResult()
        internal data class InvalidChecksum(
            val calculatedChecksum: UInt,
            val expectedChecksum: UInt
        ) : ValidationResult()
        internal data class Invalid(
            val reason: String
        ) : ValidationResult()
    }

}
