/*
 * Runs one EMB file offload as a state machine: start, started, the header packet, content
 * packets, the end packet, confirm, then ack. Each step is accepted only from the status before
 * it; any other call is logged and ignored. Each step up to the last content packet re-arms a 7.5
 * s timeout on the serial queue. If that timeout fires, or interrupt is called, the transfer
 * becomes Interrupted, a terminal status. Packets are fed into an EmbBlob that is created when the
 * header arrives. onComplete receives Complete on ack, or Interrupted with whatever blob exists.
 * Each status change records a monotonic timestamp for the logged durations.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.core.DispatchWorkItem
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.embraceplus.packet.FileContentPacket
import com.obrorix.embracebluetooth.embraceplus.packet.FileEndPacket
import com.obrorix.embracebluetooth.embraceplus.packet.FileStartPacket
import com.obrorix.embracebluetooth.util.TimeProvider

/**
 * The longest allowed gap between steps, which schedule converts to 7500 ms.
 */
private const val InterpacketAllowedDelay = 7.5 // seconds

class EmbTransfer(private val queue: SerialQueue, private val onComplete: (result: Result) -> Unit) {

  enum class Status {
    Idle,
    Requesting,
    Requested,
    Header,
    Content,
    End,
    Confirming,
    Ack,
    Interrupted
  }

  var transferStatus: Status = Status.Idle
    /**
     * The time is recorded only on a real change, so repeated Content assignments keep the time of
     * the first content packet.
     */
    private set(newStatus) {
      val oldStatus = transferStatus
      field = newStatus

      if (oldStatus != newStatus) {
        logger.d("EmbTransfer.transferStatus changed $oldStatus ➡ $newStatus")
        timeMarkers[newStatus] = TimeProvider.getMonotonicTimeMillis()
      }
    }

  enum class InterruptReason {
    Generic,
    Timeout,
    AckError,
    Incomplete,
    InvalidChecksum,
    SyncRequestFailed,
    CommandWriteFailed,
    Disconnection
  }

  sealed class Result {
    data class Complete(val embBlob: EmbBlob) : Result()
    data class Interrupted(val reason: InterruptReason, val embBlob: EmbBlob?) : Result()
  }

  /**
   * Idle is stamped at construction, so elapsed(Idle, End) spans the whole transfer.
   */
  private var timeMarkers = mutableMapOf<Status, Long>(Status.Idle to TimeProvider.getMonotonicTimeMillis())
  private var lastPacketTime: Long = 0
  private var timeoutWork: DispatchWorkItem? = null

  /**
   * Marks the item cancelled and also removes it from the queue, then forgets it.
   */
  private fun cancelTimeout() {
    timeoutWork?.let {
      it.cancel()
      queue.cancel(it)
    }

    timeoutWork = null
  }

  /**
   * Cancelling first means only the newest timer is pending, so each call restarts the full 7.5 s
   * window.
   */
  private fun schedule() {
    cancelTimeout()

    timeoutWork = DispatchWorkItem {
      // Reads timeoutWork when the timer fires. After cancelTimeout has cleared it, the field is
      // null and nothing happens.
      timeoutWork?.let { workItem ->
        if (workItem.cancelled) { return@DispatchWorkItem }

        // TODO: how should we handle timeout?
        logger.e("EMB transfer timeout", mapOf("elapsed" to elapsingPacketInterval, sequenceIdArg()))
        interrupt(InterruptReason.Timeout)
      }
    }

    timeoutWork?.let {
      queue.asyncAfter((InterpacketAllowedDelay * 1000).toLong(), it)
    }
  }

  /**
   * Returns 0 when either status has never been reached. For example, elapsed(Confirming, Ack) is
   * 0 until ack succeeds.
   */
  private fun elapsed(status0: Status, status1: Status): Long {
    val timeStatus0 = timeMarkers[status0]
    val timeStatus1 = timeMarkers[status1]

    if (timeStatus0 != null && timeStatus1 != null) {
      return timeStatus1 - timeStatus0
    }

    return 0
  }

  private val elapsingPacketInterval: Long
    get() = when (transferStatus) {
      // Time since the last packet, measured only while packets are flowing. In any other status
      // it reports 0.
      Status.Header, Status.Content, Status.End -> TimeProvider.getMonotonicTimeMillis() - lastPacketTime
      else -> 0
    }

  /**
   * Every reporting method returns early once Interrupted, and start needs Idle, so an interrupted
   * transfer cannot be restarted.
   */
  private val running: Boolean
    get() = transferStatus != Status.Interrupted

  private fun sequenceIdArg(): Pair<String, String> =
    "sequence_id" to sequenceId.toString()

  private var raw: EmbBlob? = null

  /**
   * NOTE: this accumulates data regardless of whether a proper header is received or not
   * TODO: change this to only track the packets we're interested in
   */
  private val packets: ArrayList<ByteArray> = arrayListOf()

  /**
   * Start offloading data from the device
   */
  fun start() {
    // A second start, or a start from any later status, is ignored.
    if (transferStatus != Status.Idle) {
      logger.i("EmbTransfer.start() when status is $transferStatus")
      return
    }

    this.transferStatus = Status.Requesting
    schedule()
  }

  /**
   * Stop offloading data from the device for an unexpected reason
   */
  fun interrupt(reason: InterruptReason) {
    // Repeated interrupts return here, so they do not call onComplete again.
    if (transferStatus == Status.Interrupted) { return }
    logger.e("EMB transfer interrupted", mapOf("reason" to reason.toString(), sequenceIdArg()))
    cancelTimeout()

    transferStatus = Status.Interrupted
    // raw is cleared before the blob goes to onComplete. Afterwards embFileBytes is empty,
    // sequenceId is null and isConsistent is false.
    raw?.let {
      raw = null
      onComplete(Result.Interrupted(reason, it))
    } ?: onComplete(Result.Interrupted(reason, null))
  }

  /**
   * Report the request for offloading started
   */
  fun started() {
    if (!running) { return }
    if (transferStatus != Status.Requesting) {
      logger.i("EmbTransfer.started() when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }

    transferStatus = Status.Requested
    schedule()
  }

  /**
   * Report the reception of the file header
   */
  fun process(header: FileStartPacket) {
    if (!running) { return }
    if (transferStatus != Status.Requested) {
      logger.i("EmbTransfer.process(header) when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }

    logger.d("EmbTransfer.process header ${header.bytes}")
    packets.add(header.bytes)
    // creationDate is the wall-clock time when the header arrives, not a value carried in the
    // packet.
    raw = EmbBlob(
      sequenceId = header.sequence,
      expectedSize = header.size,
      mtuSize = header.mtuSize,
      creationDate = System.currentTimeMillis().toULong()
    )

    schedule()
    transferStatus = Status.Header
    lastPacketTime = TimeProvider.getMonotonicTimeMillis()
  }

  /**
   * Not a real status, just a validation helper: the second byte of each packet must match its index
   *  NOTE: still dependent on how we handle packets on our side not the actual cadence of the device.
   */
  fun validatePackets(): Boolean {
    // For example, packets whose second bytes are 0, 1, 2 pass. A repeated packet gives 0, 1, 1,
    // which fails at index 2.
    return packets
      .mapIndexed { index, packet -> packet[1].toUByte().toInt() == index }
      .all { it }
  }

  /**
   * Report the reception of file content
   */
  fun process(content: FileContentPacket) {
    if (!running) { return }
    if (transferStatus != Status.Header && transferStatus != Status.Content) {
      logger.i("EmbTransfer.process(content) when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }

    // The packet is recorded before the blob check, and even when the blob drops it as a repeated
    // counter.
    packets.add(content.bytes)

    val blob = raw
      ?: throw Exception(" process(content: EmbraceFileContentPacket without header received")
    val data = content.content
    val counter = content.counter
    logger.d("EmbTransfer.process content $counter $data")
    blob.append(data = data, counter = counter.toUInt())

    // Because each content packet restarts the timer, 7.5 s is the limit between packets, not for
    // the whole transfer.
    schedule()

    transferStatus = Status.Content
    lastPacketTime = TimeProvider.getMonotonicTimeMillis()
  }

  /**
   * Report the reception of the last packet from the device
   */
  fun process(end: FileEndPacket) {
    if (!running) { return }
    if (transferStatus != Status.Header && transferStatus != Status.Content) {
      logger.i("EmbTransfer.process(end) when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }
    // No timer is armed again after this, so confirm and ack have no timeout here.
    cancelTimeout()

    packets.add(end.bytes)

    val blob = raw
      ?: throw Exception("process(end: EmbraceFileEndPacket without header received")
    val bytes = end.bytes
    val counter = end.counter
    logger.d("EmbTransfer.process content $counter $bytes")
    // The whole end packet is appended as the last chunk, and end = true completes the blob with
    // its checksum.
    blob.append(data = bytes, counter = counter.toUInt(), end = true)

    transferStatus = Status.End
    lastPacketTime = TimeProvider.getMonotonicTimeMillis()

    logger.d("EMB file synced", mapOf(
      "transfer_time" to elapsed(Status.Idle, Status.End),
      "missing_pkts" to blob.holes,
      "emb" to blob.nameIdentifier
    ))
  }

  /**
   * Confirm end of data reception
   */
  fun confirm() {
    if (!running) { return }
    if (transferStatus != Status.End) {
      logger.i("EmbTransfer.confirm() when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }

    // Only changes status. The caller reports the acknowledgement later through ack.
    transferStatus = Status.Confirming
  }

  /**
   * Report end of data confirmation
   *
   * To differentiate from proactively canceled transfers.
   */
  fun ack() {
    if (!running) { return }
    if (transferStatus != Status.Confirming) {
      logger.i("EmbTransfer.ack() when status is $transferStatus", mapOf(sequenceIdArg()))
      return
    }

    // raw is non-null here because the header created it, and only interrupt clears it, which
    // makes the transfer Interrupted.
    val embBlob = raw
      ?: throw java.lang.IllegalStateException("Missing EmbBlob for a confirmed transfer")

    transferStatus = Status.Ack
    logger.d("EMB file ack in ${elapsed(Status.Confirming, Status.Ack)}")
    // raw is kept after Ack, so the accessors below still expose the finished blob.
    onComplete(Result.Complete(embBlob))
  }

  // delegate access

  val embFileBytes: ByteArray
    get() = raw?.contentData ?: byteArrayOf()

  val sequenceId: UInt?
    get() = raw?.sequenceId

  /**
   * False when there is no blob. Otherwise the blob must be complete and have no holes.
   */
  val isConsistent: Boolean
    get() = raw?.let { it.isComplete && it.isValid } ?: false

  companion object : EmbraceLoggerScope("EmbTransfer")
}
