package app.buffer.model

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.EmbraceBufferData
import com.obrorix.embracebuffer.FirmwareVersion

/**
 * Implementation of an Embrace Buffer.
 */
internal data class DefaultEmbraceBuffer(
    /**
     * Sequence id of this buffer.
     */
    override val sequenceId: UInt,

    /**
     * Hardware id.
     */
    override val hardwareId: UByteArray,

    /**
     * Version of firmware that generated this buffer.
     */
    override val firmwareVersion: FirmwareVersion,

    /**
     * Protocol version for this buffer.
     */
    override val protocolVersion: UByte,

    /**
     * Start time marker.
     */
    override val startTimeMarker: EmbraceTimeMarker,

    /**
     * Sensor configuration.
     */
    override val sensorConfiguration: SensorConfiguration2,

    /**
     * Algorithm configuration.
     */
    override val algoConfiguration: AlgoConfiguration,

    /**
     * Data buffer of this buffer.
     */
    override val dataBuffer: EmbraceBufferData,

    /**
     * End time marker.
     */
    override val endTimeMarker: EmbraceTimeMarker,

    /**
     * Crc.
     */
    override val crc: UInt,

    /**
     * List of time markers.
     */
    override val timeMarkers: List<EmbraceTimeMarker>
) : EmbraceBuffer {

    /**
     * @return String representation of this Embrace buffer.
     */
    override fun toString() = "DefaultEmbraceBuffer(" +
            "sequenceId=$sequenceId, " +
            "hardwareId=${hardwareId.contentToString()}, " +
            "firmwareVersion=$firmwareVersion, " +
            "protocolVersion=$protocolVersion, " +
            "startTimeMarker=$startTimeMarker, " +
            "sensorConfiguration=$sensorConfiguration, " +
            "algoConfiguration=$algoConfiguration, " +
            "dataBuffer=$dataBuffer, " +
            "endTimeMarker=$endTimeMarker, " +
            "crc=$crc, " +
            "timeMarkers=$timeMarkers" +
            ")"
}
