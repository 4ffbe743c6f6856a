/*
 * Runs a firmware upgrade as a state machine driven by status packets from the device. The
 * constructor checks the image's size, prefix and payload CRC, then appends an xor() checksum.
 * start() moves Ready to Started. A Started reply sends the 34-byte header, and the header's OK
 * moves to Sending and starts a thread that streams the rest in chunk-sized slices. Each OK adds
 * to receivedLength until it equals imageSize (Completed, endUpgrade), and one more OK gives
 * Success. A CRC error, unmapped status, disconnection or failed check moves to Failed, which
 * reports through notify.
 */
package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.EmbraceSUOTAPacket.SUOTAStatus
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.leUInt32
import com.obrorix.embracebluetooth.core.xor
import com.obrorix.embracebluetooth.embraceplus.EmbraceDisconnectionReceiver
import com.obrorix.embracebluetooth.util.TimeProvider
import kotlin.math.max
import kotlin.math.min

// CRC32 checksum verification on payload
// check for suota workflow state
// check for mandatory status message handling

class EmbraceSUOTAControl @Throws(
    EmbraceSUOTAControl.SUOTAError.InvalidImageCRC::class,
    EmbraceSUOTAControl.SUOTAError.InvalidImagePrefix::class,
    EmbraceSUOTAControl.SUOTAError.InvalidImageSize::class
) constructor(firmwareImage: ByteArray, executor: EmbraceSUOTAProtocol) : EmbraceDisconnectionReceiver {

    /**
     * Entry point for decoded device replies. Once status is Failed every later packet is dropped,
     * so no transition can follow a failure from this path.
     */
    fun handleStatusPacket(status: SUOTAStatus) {
        if (this.status is Status.Failed) return
        when (status) {
            is SUOTAStatus.Started -> run {
                logInfo("status STARTED ${status.chunkSize}")
                ackImageStart(status.chunkSize)
            }
            is SUOTAStatus.Ok -> run {
                logDebug("status OK ${status.length}")
                ackSendOk(status.length)
            }
            is SUOTAStatus.CrcError -> run {
                logError("status CRC ERROR ${status.crc}")
                fail(SUOTAFailure.CRC)
            }
            is SUOTAStatus.Unmapped -> run {
                logError("status UNMAPPED ${status.byte}")
                fail(SUOTAFailure.UnmappedStatus)
            }
        }
    }

    // EmbraceDisconnectionReceiver
    override fun onDisconnection() {
        logError("unexpected disconnection")
        fail(SUOTAFailure.Disconnection)
    }

    // Status

    sealed class Status {
        object Ready : Status()
        object Started : Status()
        object HeaderCheck : Status()
        object Sending : Status()
        object Completed : Status()
        object Success : Status()
        data class Failed(val failure: SUOTAFailure) : Status()
    }

    /**
     * Volatile because the transfer thread polls it while status packets change it from the
     * caller's thread.
     */
    @Volatile
    var status: Status = Status.Ready
        /**
         * Each transition logs the old and new state and the milliseconds spent in the old one,
         * measured from lastStatusTime.
         */
        private set(newStatus) {
            val now = TimeProvider.getMonotonicTimeMillis()
            logDebug("SUOTA performance - ${field})>${newStatus} ${now - lastStatusTime}")
            field = newStatus
            lastStatusTime = now
        }

    /**
     * The max with 1.0 avoids a division by zero, and the min caps the result at 1.0; for example,
     * 500 of 1001 bytes gives about 0.4995.
     */
    val progress: Double
        get() {
            return min(receivedLength.toDouble() / max(imageSize.toDouble(), 1.0), 1.0)
        }

    /**
     * Set by the Started reply and always in the range 1 to 511 once accepted.
     */
    var chunkSize: ULong = 0u
        private set
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var lastStatusTime: Long = 0
    var lastLength: ULong = 0u
        private set
    /**
     * Running sum of OK lengths, including the 34 header bytes.
     */
    var receivedLength: ULong = 0u
        private set
    /**
     * Counts the appended checksum bytes as well as the file.
     */
    private val imageSize: ULong
    private val firmwareImage: ByteArray
    private val header: ByteArray
    private var thread: Thread? = null
    var executor: EmbraceSUOTAProtocol?
        private set

    /**
     * Size is checked first, so indexes 0 and 1 and the header offsets exist. The file must be
     * larger than 545 bytes (34 + 511) and at most 2,097,152 bytes.
     */
    init {
        this.executor = executor
        val sz = firmwareImage.size.toULong()
        when {
            sz <= (HEADER_SIZE + CHUNK_MAX_SIZE).toULong() || sz > IMAGE_MAX_SIZE.toULong() -> throw SUOTAError.InvalidImageSize
            firmwareImage[0] != HEADER_FIRST_BYTE || firmwareImage[1] != HEADER_SECOND_BYTE -> throw SUOTAError.InvalidImagePrefix
            else -> {
                // The CRC stored little-endian at offset 6 must match the CRC32 computed with the
                // length stored at offset 30.
                val inputCRC = firmwareImage.leUInt32(HEADER_CRC_OFFSET)
                val computedCRC = CRC32(firmwareImage, firmwareImage.leUInt32(HEADER_PAYLOAD_OFFSET).toInt())
                when {
                    inputCRC != computedCRC -> throw SUOTAError.InvalidImageCRC
                    else -> {
                        val checksum = firmwareImage.xor()
                        // The header is sliced from the unmodified input, while the transfer and
                        // imageSize use the copy with the checksum appended.
                        this.firmwareImage = firmwareImage + checksum
                        this.header = firmwareImage.sliceArray(0 until HEADER_SIZE.toInt())
                        this.receivedLength = 0u
                        this.imageSize = this.firmwareImage.size.toULong()
                        logInfo("control ready - size: $imageSize file-CRC: $inputCRC, computed-CRC $computedCRC, xor: ${checksum}")
                    }
                }
            }
        }
    }

    // start of the chain

    fun start() {
        // Only checked when JVM assertions are enabled; otherwise a call in another state
        // proceeds.
        assert(status == Status.Ready)
        startTime = TimeProvider.getMonotonicTimeMillis()
        val executor = this.executor

        if (executor == null) {
            fail(SUOTAFailure.InvalidExecutor)
            return
        }

        // Status becomes Started before the executor is called, because ackImageStart expects that
        // state.
        status = Status.Started
        executor.startUpgrade()
        executor.onStart()
    }

    // private chain and thread

    private fun ackImageStart(length: UShort) {
        assert(status == Status.Started)
        val chunk = length.toULong()
        when {
            // A zero chunk size or one above 511 fails; for example, 240 is stored and then only
            // the header is sent.
            chunk == 0u.toULong() || chunk > CHUNK_MAX_SIZE.toULong() -> fail(SUOTAFailure.InvalidChunkSize)
            else -> {
                executor?.let {
                    chunkSize = chunk
                    status = Status.HeaderCheck
                    it.sendData(header)
                } ?: run {
                    fail(SUOTAFailure.InvalidExecutor)
                }
            }
        }
    }

    private fun ackSendOk(length: UShort) {
        assert((status == Status.Sending || status == Status.HeaderCheck || status == Status.Completed))
        lastLength = length.toULong()
        executor?.let { executor ->
            when {
                // In Completed the final OK must report length 0 (a reply shorter than 4 bytes
                // decodes as 0); anything more counts as overflow.
                status == Status.Completed && lastLength > 0u -> fail(SUOTAFailure.Overflow)
                // The header's OK must acknowledge exactly 34 bytes.
                status == Status.HeaderCheck && lastLength != HEADER_SIZE.toULong() -> fail(SUOTAFailure.InvalidHeaderSize)
                chunkSize == 0u.toULong() || chunkSize > CHUNK_MAX_SIZE.toULong() -> fail(SUOTAFailure.InvalidChunkSize)
                else -> {
                    // Because the header counts here, transfer only needs to send from offset 34
                    // to reach imageSize.
                    receivedLength += lastLength
                    when {
                        receivedLength > imageSize -> fail(SUOTAFailure.Overflow)
                        else -> when (status) {
                            Status.Sending -> {
                                printProgress()
                                executor.onProgress(status, progress)
                                // Exact equality ends sending; the next OK then moves Completed to
                                // Success.
                                if (receivedLength == imageSize) {
                                    status = Status.Completed
                                    executor.endUpgrade()
                                }
                            }
                            Status.HeaderCheck -> {
                                status = Status.Sending
                                printProgress()
                                executor.onProgress(status, progress)

                                // Streaming runs on its own thread so this callback returns while
                                // slices are sent with delays.
                                thread = Thread {
                                    transfer(executor)
                                }
                                thread?.start()
                            }
                            Status.Completed -> {
                                status = Status.Success
                                notify(null)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        } ?: run {
            fail(SUOTAFailure.InvalidExecutor)
        }
    }

    // sends the image after the header in chunk-sized slices while still in the sending state
    private fun transfer(executor: EmbraceSUOTAExecutor) {
        if (status != Status.Sending) {
            return
        }
        val end = imageSize.toInt()
        val step = chunkSize.toInt()
        // Example: with imageSize 1001 and chunk size 240, the offsets are 34, 274, 514, 754 and
        // 994, and the last slice is the 7 bytes from 994 up to 1001.
        val list = HEADER_SIZE.toInt() until end step step
        list.forEach { offset ->
            Thread.sleep(INTERSEND_DELAY_STABLE_MSEC)
            val jend = min(offset + step, end)
            executor.sendData(firmwareImage.sliceArray(offset until jend))
            // Stops early once status leaves Sending, for example after a failure.
            if (status != Status.Sending || offset == list.last) {
                return
            }
        }
    }

    // utilities

    private fun printProgress() {
        val percentage = String.format("%.6f", progress * 100)
        logDebug("progress - status: ${status} - $percentage ${receivedLength} bytes of ${imageSize} bytes")
    }

    private fun fail(failure: SUOTAFailure) {
        status = Status.Failed(failure)
        notify(failure)
    }

    private fun notify(failure: SUOTAFailure?) {
        // The duration reported is measured from start(), in seconds.
        endTime = TimeProvider.getMonotonicTimeMillis()
        // A null failure means success, so only onComplete is called, with no progress value.
        failure?.let { failure ->
            executor?.onFail((endTime - startTime) / 1000.0, progress, failure)
        } ?: run {
            executor?.onComplete((endTime - startTime) / 1000.0)
        }
    }

    companion object : EmbraceLoggerScope("SUOTA")

    /**
     * Thrown by the constructor for rejected images.
     */
    sealed class SUOTAError : Exception() {
        object InvalidImagePrefix : SUOTAError()
        object InvalidImageCRC : SUOTAError()
        object InvalidImageSize : SUOTAError()
    }


}
