/*
 * Callbacks for sync start and end, blob creation and content validation, plus the latest EmbBlob
 * sequence id, which may be null.
 */
package com.obrorix.embracebluetooth.embraceplus

interface EmbraceDownloadHandlerDelegate {
  fun onStartSyncing()
  fun onEndSyncing(success: Boolean, reason: EmbTransfer.InterruptReason?)
  fun onEmbBlobCreated(embBlob: EmbBlob)
  fun onEmbBlobValidation(data: ByteArray, sequence: UInt): EmbraceDownloadHandler.ValidationResult
  val lastEmbBlobSequenceId: UInt?
}
