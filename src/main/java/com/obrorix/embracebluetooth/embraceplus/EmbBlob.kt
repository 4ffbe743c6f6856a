/*
 * Builds an EMB file from numbered chunks. The result is one byte array: an "EMB+" header, then
 * the appended chunks, then one xor checksum byte. The internal constructor writes the header and
 * starts in Initialized. Each append adds a chunk whose counter must be higher than the last one,
 * and it counts skipped counters as holes. The chunk flagged as the end calls complete, which adds
 * the checksum and moves the blob to Complete. The companion invoke goes the other way: it
 * rebuilds a Complete blob from stored bytes once the magic and checksum match.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.core.bytes
import com.obrorix.embracebluetooth.core.leUInt16
import com.obrorix.embracebluetooth.core.leUInt32
import com.obrorix.embracebluetooth.core.leUInt64
import com.obrorix.embracebluetooth.core.xor

class EmbBlob {
  val sequenceId: UInt
  val expectedSize: UInt
  val mtuSize: UShort
  val creationDate: ULong

  /**
   * The counter of the last accepted chunk. It starts at 0, so the first chunk needs a counter of
   * at least 1, and isValid needs this value above 0.
   */
  var counter: UInt = 0u
    private set(value) { field = value }

  var data: ByteArray
    private set
  var state: State
    private set

  /**
   * Counters skipped between accepted chunks. For example, counters 1, 2 then 5 give a delta of 3
   * on the last chunk, which adds 2 holes.
   */
  var holes: UInt = 0u
    private set

  /**
   * Used only by invoke, for bytes that already hold the header, content and checksum. The blob
   * therefore starts Complete, and any append on it throws.
   */
  private constructor(sequenceId: UInt, expectedSize: UInt, mtuSize: UShort, creationDate: ULong, data: ByteArray) {
    this.sequenceId = sequenceId
    this.expectedSize = expectedSize
    this.mtuSize = mtuSize
    this.creationDate = creationDate
    this.data = data
    this.state = State.Complete
  }

  internal constructor(
    sequenceId: UInt,
    expectedSize: UInt,
    mtuSize: UShort,
    creationDate: ULong
  ) {
    this.sequenceId = sequenceId
    this.expectedSize = expectedSize
    this.mtuSize = mtuSize
    this.creationDate = creationDate

    // The fields follow the magic in the same order that invoke reads them back.
    val header =
      byteArrayOf('E'.code.toByte(), 'M'.code.toByte(), 'B'.code.toByte(), '+'.code.toByte()) +
        sequenceId.bytes() +
        expectedSize.bytes() +
        mtuSize.bytes() +
        creationDate.bytes()

    this.data = header
    this.state = State.Initialized
  }

  enum class State {
    Initialized,
    Open,
    Complete
  }

  companion object {
    /**
     * Invalid input returns null instead of throwing: too short, wrong magic or a checksum
     * mismatch.
     */
    operator fun invoke(data: ByteArray): EmbBlob? {
      // A buffer of at most 22 bytes has no room beyond the header, so it is rejected.
      if (data.size <= HEADER_SIZE) {
        return null
      }

      val symbol = String(data, 0, 4, Charsets.UTF_8)
      if (symbol != "EMB+") {
        return null
      }

      // the last byte is the xor checksum of all preceding bytes
      val checksum = data.lastOrNull() ?: return null
      // The range 0 until size - 1 covers every byte except the checksum byte itself.
      if (checksum != data.xor(0 until data.size - 1)) {
        return null
      }

      // The fields sit at offsets 4, 8, 12 and 14, after the 4-byte magic. The 8-byte date ends at
      // offset 22, which equals HEADER_SIZE.
      val sequenceId: UInt = data.leUInt32(4)
      val expectedSize: UInt = data.leUInt32(8)
      val mtuSize: UShort = data.leUInt16(12)
      val creationDate: ULong = data.leUInt64(14)

      return EmbBlob(sequenceId, expectedSize, mtuSize, creationDate, data)
    }
  }

  /**
   * Throws once the blob is Complete. A blob from invoke is Complete from the start, so appending
   * to it always throws.
   */
  fun append(data: ByteArray, counter: UInt, end: Boolean = false) {
    if (this.state != State.Initialized && this.state != State.Open) {
      throw Exception("append(data:) after receiving footer")
    }

    if (this.data.isEmpty()) {
      throw Exception("append(data:) without receiving header")
    }

    val stored = this.counter
    // A counter equal to or below the last accepted one is dropped without changing any state, so
    // a repeated chunk is never stored twice.
    if (counter <= stored) {
      // TODO: why duplicates?
      logger.i("append(data:) old counter $counter $stored - ignored")
      return
    }

    // NOTE: UInt/UByte overflows are ok here
    val delta = counter - stored // NOTE: mind overflow
    state = State.Open
    this.counter = counter
    // For example, with stored 3 and counter 7, delta is 4 and 3 holes are added. A delta of 1
    // means the chunks were consecutive.
    holes += if (delta > 1U) delta - 1u else 0u
    this.data = this.data + data

    logger.d("data counter: $counter, delta: $delta - appended")

    // This runs after the chunk is stored and state is set to Open, so complete's Open check
    // passes.
    if (end) {
      this.complete()
    }
  }

  private fun complete() {
    if (this.state != State.Open) {
      throw Exception("complete() but status not open")
    }

    // The checksum covers the header and every appended chunk, including the end chunk. This is
    // the same span that invoke verifies.
    data = this.data + this.data.xor()
    this.state = State.Complete
  }

  val nameIdentifier: String
    get() = "EMB-$sequenceId-$creationDate"

  val contentData: ByteArray?
    get() {
      val count = data.size
      if (count <= HEADER_SIZE) {
        return null
      }

      // Drops the header and the last EMB_FILE_END_PACKET_SIZE bytes, keeping only what lies
      // between them.
      return data.sliceArray(HEADER_SIZE until count - EMB_FILE_END_PACKET_SIZE)
    }

  val isComplete: Boolean
    get() = state == State.Complete

  /**
   * Requires no gaps and at least one accepted chunk. It does not look at state, so isComplete
   * must be checked separately.
   */
  val isValid: Boolean
    get() = holes == 0u && counter > 0u
}
