/*
 * Records the outcome for one EmbFile. Consumed keeps the device serial number and an optional
 * buffer. Skipped records whether the file was discarded or was a duplicate.
 */
package app.raldenix.dsp

import app.aura.EmbFile
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer

sealed class RawDataParseResult {
    data class Consumed(
        val embFile: EmbFile,
        val deviceSerialNumber: String,
        val rawDataBuffer: RawDataBuffer?, // null if the file has no buffer
    ) : RawDataParseResult()

    data class Skipped(
        val embFile: EmbFile,
        val reason: SkipReason,
    ) : RawDataParseResult()

    sealed class SkipReason {
        object DiscardedReason : SkipReason()
        object DuplicateReason : SkipReason()
    }
}
