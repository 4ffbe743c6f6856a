/*
 * Decodes raw device bytes into wrapped EmbraceBuffers, joins two buffers, pulls out system and
 * tag event maps, and decides whether a buffer may still grow. Every method that takes a
 * RawDataBuffer casts it to EmbraceRawDataBuffer. Buffers from any other implementation therefore
 * fail with ClassCastException instead of a codec exception.
 */
package app.raldenix.dsp

import app.buffer.model.toSystemEventMaps
import app.embrace.buffer.aggregation.spanUnits
import app.embrace.buffer.aggregation.toAppendable
import app.export.toTagMaps
import com.obrorix.embracebluetooth.embraceplus.EmbBlob
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.aggregation.EmbraceAppendableBuffer
import com.obrorix.healthmonitor.logic.device.plus.RawDataAppender
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer
import com.obrorix.healthmonitor.logic.device.plus.RawDataParser
import java.time.Duration

class EmbraceRawDataCodec : RawDataParser, RawDataAppender {
    override fun parse(rawData: ByteArray, sequenceId: UInt): RawDataBuffer? {
        // This returns null when the blob yields no content or EmbraceBuffer yields nothing.
        // Errors (also the plain Exception of a missing TTS) are rethrown as RawDataParsingException
        // carrying the sequence id.
        val empBlob = EmbBlob.invoke(rawData)
        // A blob that cannot be read, or one with no content, returns null without an exception.
        val bufferBytes = empBlob?.contentData ?: return null
        val embraceBuffer = try {
            EmbraceBuffer.parse(bufferBytes, sequenceId)
        } catch (e: Exception) {
            // The sequence id is converted with toInt, so values above Int.MAX_VALUE wrap, and
            // 4294967295u becomes -1.
            throw RawDataParsingException(code = sequenceId.toInt(), cause = e)
        }
        return EmbraceRawDataBuffer(buffer = embraceBuffer ?: return null)
    }

    override fun appendBuffers(
        sourceData: RawDataBuffer,
        otherData: RawDataBuffer,
    ): RawDataBuffer {
        // The casts run inside the try, but only the two library state exceptions are translated,
        // so a ClassCastException passes through unchanged.
        val buffer = try {
            (sourceData as EmbraceRawDataBuffer)
                .buffer
                .toAppendable()
                .append((otherData as EmbraceRawDataBuffer).buffer)
        } catch (e: EmbraceAppendableBuffer.SecondaryStateException) {
            // A secondary state failure from the library is reported as a non-contiguous buffer.
            throw NonContiguousBufferException()
        } catch (e: EmbraceAppendableBuffer.AppendStateException) {
            // An append state failure from the library is reported as a duplicated buffer.
            throw DuplicatedBufferException()
        }
        return EmbraceRawDataBuffer(buffer)
    }

    @Suppress("GrazieInspection")
    override fun getSystemEventsProperties(rawDataBuffer: RawDataBuffer): List<Map<String, Any>> {
        val buffer = (rawDataBuffer as EmbraceRawDataBuffer).buffer
        return buffer.toSystemEventMaps()
    }

    override fun getTagEventsProperties(rawDataBuffer: RawDataBuffer): List<Map<String, Any>> {
        val buffer = (rawDataBuffer as EmbraceRawDataBuffer).buffer
        return buffer.toTagMaps()
    }

    override fun isAppendAvailable(rawDataBuffer: RawDataBuffer): Boolean {
        // The span from tts.spanUnits() is compared with 15 minutes, which is 900.
        val durationInSeconds = (rawDataBuffer as EmbraceRawDataBuffer).buffer.dataBuffer.tts.spanUnits()
        val appendLimitInSeconds = Duration.ofMinutes(15).seconds
        // The comparison is strict: a span of 899 still allows appending and 900 does not.
        return durationInSeconds < appendLimitInSeconds.toULong()
    }
}
