/*
 * Holds the sequence IDs, timestamp, duration and source buffer of one protobuf upload.
 */
package app.upload

import com.obrorix.embracebuffer.EmbraceBuffer

data class UploadProtobufInfo(
    val sequenceId: UInt,
    val lastSequenceId: UInt,
    val timestampMillis: Long,
    val durationMicroseconds: Double,
    val sourceBuffer: EmbraceBuffer
)
