/*
 * Holds a buffer that grows by merging later buffers into it. append first rejects a repeat of the
 * last merged buffer, then a buffer that is not contiguous. Only after both checks does it record
 * the new sequence id, store the other buffer's start and end markers in timeMarkers, and append
 * its data. The start and end time markers and crc given at construction are never changed by
 * append, so the span of the merged buffers is kept in timeMarkers.
 */
package app.embrace.buffer.aggregation

import app.buffer.model.AlgoConfiguration
import app.buffer.model.SensorConfiguration2
import app.buffer.model.EmbraceTimeMarker
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.FirmwareVersion
import com.obrorix.embracebuffer.aggregation.EmbraceAppendableBuffer

public class EmbraceAggregateBuffer(
    override val hardwareId: UByteArray,
    override val firmwareVersion: FirmwareVersion,
    override val protocolVersion: UByte,
    override val startTimeMarker: EmbraceTimeMarker,
    override val sensorConfiguration: SensorConfiguration2,
    override val algoConfiguration: AlgoConfiguration,
    override val dataBuffer: AggregatedBufferData,
    override val endTimeMarker: EmbraceTimeMarker,
    override val crc: UInt,
    override var lastSequenceId: UInt,
    override val timeMarkers: MutableList<EmbraceTimeMarker>,
) : EmbraceBuffer,
    EmbraceAppendableBuffer {
    /**
     * Reports the sequence id of the most recently appended buffer, or the initial lastSequenceId
     * if nothing has been appended yet.
     */
    override val sequenceId: UInt
        get() = lastSequenceId

    /**
     * Appends another buffer to this one mutating its internal state.
     *
     * @param otherBuffer The [EmbraceBuffer] to append.  Must satisfy the conditions of `isContiguous(buffer)`.
     * @throws EmbraceAppendableBuffer.AppendStateException Thrown if `otherBuffer` duplicates this buffer.
     * @throws EmbraceAppendableBuffer.SecondaryStateException Thrown if `otherBuffer` is not contiguous with this buffer.
     *
     * @return Returns a reference to `this`.
     */
    override fun append(otherBuffer: EmbraceBuffer): EmbraceAppendableBuffer {
        // The duplicate check runs first, so a repeated buffer raises AppendStateException and not
        // SecondaryStateException. Both checks run before any mutation, so a rejected buffer leaves
        // this unchanged.
        if (isDuplicateOf(buffer = otherBuffer)) {
            throw EmbraceAppendableBuffer.AppendStateException()
        }

        // Contiguity is asked of the incoming buffer, with this aggregate passed as the argument.
        if (!otherBuffer.isContiguous(buffer = this)) {
            throw EmbraceAppendableBuffer.SecondaryStateException()
        }

        this.lastSequenceId = otherBuffer.sequenceId
        // Each append adds two markers, start before end, so after three appends timeMarkers holds
        // six more entries in pairs.
        this.timeMarkers += otherBuffer.startTimeMarker
        this.timeMarkers += otherBuffer.endTimeMarker

        this.dataBuffer.append(otherBuffer.dataBuffer)

        return this
    }

    /**
     * True only when the sequence id, firmware version, hardware id contents, both configurations
     * and the data's tts all match; protocol version, time markers and crc are not compared.
     * Because only lastSequenceId is checked, a repeat of an earlier buffer that is not the most
     * recent is not caught here.
     */
    public fun isDuplicateOf(buffer: EmbraceBuffer): Boolean {
        return (lastSequenceId == buffer.sequenceId) &&
            firmwareVersion == buffer.firmwareVersion &&
            hardwareId.contentEquals(buffer.hardwareId) &&
            sensorConfiguration == buffer.sensorConfiguration &&
            algoConfiguration == buffer.algoConfiguration &&
            dataBuffer.tts == buffer.dataBuffer.tts
    }

    override fun toString(): String {
        return "EmbraceAggregateBuffer(hardwareId=${hardwareId.contentToString()}, " +
            "firmwareVersion=$firmwareVersion, protocolVersion=$protocolVersion, " +
            "startTimeMarker=$startTimeMarker, sensorConfiguration=$sensorConfiguration, " +
            "algoConfiguration=$algoConfiguration, dataBuffer=$dataBuffer, endTimeMarker=$endTimeMarker, " +
            "crc=$crc, lastSequenceId=$lastSequenceId, timeMarkers=$timeMarkers)"
    }

    /**
     * Compares all eleven fields, including lastSequenceId, timeMarkers and dataBuffer, which
     * append changes. An aggregate's equality and hash therefore shift after each append, so it
     * should not serve as a hash key while it grows.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbraceAggregateBuffer) return false

        if (!hardwareId.contentEquals(other.hardwareId)) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (protocolVersion != other.protocolVersion) return false
        if (startTimeMarker != other.startTimeMarker) return false
        if (sensorConfiguration != other.sensorConfiguration) return false
        if (algoConfiguration != other.algoConfiguration) return false
        if (dataBuffer != other.dataBuffer) return false
        if (endTimeMarker != other.endTimeMarker) return false
        if (crc != other.crc) return false
        if (lastSequenceId != other.lastSequenceId) return false
        if (timeMarkers != other.timeMarkers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hardwareId.contentHashCode()
        result = 31 * result + firmwareVersion.hashCode()
        result = 31 * result + protocolVersion.hashCode()
        result = 31 * result + startTimeMarker.hashCode()
        result = 31 * result + sensorConfiguration.hashCode()
        result = 31 * result + algoConfiguration.hashCode()
        result = 31 * result + dataBuffer.hashCode()
        result = 31 * result + endTimeMarker.hashCode()
        result = 31 * result + crc.hashCode()
        result = 31 * result + lastSequenceId.hashCode()
        result = 31 * result + timeMarkers.hashCode()
        return result
    }
}
