package app.embrace.buffer.aggregation

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.aggregation.EmbraceAppendableBuffer

/**
 * This is an extension that allows us to easily convert any EmbraceBuffer into an
 * EmbraceAppendableBuffer. In case the provided buffer is already an EmbraceAppendableBuffer no
 * operations are performed. In any other case we do copy what data we need from the previous
 * buffer to provide a new implementation of an EmbraceAppendableBuffer.
 */
public fun EmbraceBuffer.toAppendable(): EmbraceAppendableBuffer = when (this) {
    is EmbraceAppendableBuffer -> this
    else -> EmbraceAggregateBuffer(
        hardwareId = hardwareId,
        firmwareVersion = firmwareVersion,
        protocolVersion = protocolVersion,
        startTimeMarker = startTimeMarker,
        sensorConfiguration = sensorConfiguration,
        algoConfiguration = algoConfiguration,
        dataBuffer = AggregatedBufferData(dataBuffer),
        endTimeMarker = endTimeMarker,
        crc = crc,
        lastSequenceId = sequenceId,
        timeMarkers = mutableListOf(startTimeMarker, endTimeMarker),
    )
}
