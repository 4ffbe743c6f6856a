package com.obrorix.embracebuffer

import app.buffer.model.AlgoConfiguration
import app.buffer.model.DefaultEmbraceBuffer
import app.buffer.model.SensorConfiguration2
import app.buffer.model.EmbraceTimeMarker
import app.logging.log
import app.protocol.ProtocolSchemaV3
import app.protocol.SchemaResolver
import app.buffer.model.readInt
import com.obrorix.embracebuffer.schema.ProtocolSchema

/**
 * A protocol representing an Embrace buffer with associated metadata and data.
 */
interface EmbraceBuffer {
    /**
     * An identifier for the buffer; consecutive buffers have consecutive sequence IDs.
     */
    val sequenceId: UInt

    /**
     * The hardware ID of the device from which the buffer was generated.
     */
    val hardwareId: UByteArray

    /**
     * The firmware version of the device.
     */
    val firmwareVersion: FirmwareVersion

    /**
     * The version of the communication protocol being used.
     */
    val protocolVersion: UByte

    /**
     * The starting time marker associated with the buffer.
     * This denotes the very first point in the recorded data.
     */
    val startTimeMarker: EmbraceTimeMarker // point in the first record

    /**
     * The ending time marker associated with the buffer.
     * Useful for determining the duration of recorded data if `startTimeMarker` is provided.
     */
    val endTimeMarker: EmbraceTimeMarker  // point behind the last record

    /**
     * A list containing various discrete time markers throughout the buffer's data.
     */
    val timeMarkers: List<EmbraceTimeMarker>  // mind the buffer is a collection of different channels, whose samples have different data ranges

    /**
     * The configuration settings for the sensor at the time of data collection.
     */
    val sensorConfiguration: SensorConfiguration2

    /**
     * The configuration settings for the algorithm processing at the time of data collection.
     */
    val algoConfiguration: AlgoConfiguration

    /**
     * The main data container of the buffer.
     */
    val dataBuffer: EmbraceBufferData

    /**
     * The CRC (Cyclic Redundancy Check) value read from the buffer's footer.
     */
    val crc: UInt

    /**
     * Determines if two buffers are contiguous and can thus be merged.
     *
     * The rules for contiguity are as follows:
     * 1. The sequence ID of this buffer must directly follow the one of the supplied buffer.
     * 2. The start time marker of this buffer must come after the one of the supplied buffer.
     * 3. The firmware versions of both buffers must be identical.
     * 4. The hardware IDs of both buffers must be identical.
     * 5. The [SensorConfiguration2] of both buffers must be identical.
     * 6. The [AlgoConfiguration] of both buffers must be identical.
     * 7. All data channels must be contiguous, based on their respective channel ticks.
     *
     * @param buffer The [EmbraceBuffer] to check for contiguity with this buffer.
     * @return Returns `true` if the two buffers meet all the contiguity conditions, `false` otherwise.
     */
    fun isContiguous(buffer: EmbraceBuffer): Boolean = run {
        // The argument is the earlier buffer. UInt addition wraps, so ID 0 follows UInt.MAX_VALUE.
        // Start timestamps compare as unsigned.
        sequenceId == buffer.sequenceId + 1u
            && (startTimeMarker.elapsedMicros > buffer.startTimeMarker.elapsedMicros)
            && firmwareVersion == buffer.firmwareVersion
            && firmwareVersion == buffer.firmwareVersion
            && hardwareId.contentEquals(buffer.hardwareId)
            && sensorConfiguration == buffer.sensorConfiguration
            && algoConfiguration == buffer.algoConfiguration
            && run {
            // tts1 is this later buffer and tts2 the earlier one; each channel's start tick
            // must equal the earlier buffer's last tick.
            val tts2 = buffer.dataBuffer.tts
            val tts1 = dataBuffer.tts
            tts1.imu.startTick == tts2.imu.lastTick
                && tts1.eda.startTick == tts2.eda.lastTick
                && tts1.temp.startTick == tts2.temp.lastTick
                && tts1.ppg.startTick == tts2.ppg.lastTick
        }

    }

    companion object {
        /**
         * Reads the checksum from the buffer's footer
         *
         * @param data The buffer data to read the checksum from.
         *
         * @return The CRC value if present, null if no valid buffer schema could be resolved.
         *
         * @throws IllegalArgumentException if the data is incorrect or corrupted.
         * @throws UnsupportedOperationException if the protocol version has no checksum.
         */
        fun readCrc(data: ByteArray): UInt? {
            // Byte 0 is the header ID and byte 1 the protocol version; data under 2 bytes throws
            // ArrayIndexOutOfBoundsException here instead of returning null.
            val schema = SchemaResolver.resolve(data[0], data[1])
                ?: return null

            // Versions below V3's have no checksum; from V3 on the CRC is the final Int.SIZE_BYTES
            // (4) bytes.
            if (data[1].toUByte() >= ProtocolSchemaV3.PROTOCOL_VERSION) {
                // An IndexOutOfBoundsException from readInt is rethrown as
                // IllegalArgumentException to match the documented contract.
                try {
                    return data.readInt(data.size - Int.SIZE_BYTES)
                } catch (e: IndexOutOfBoundsException) {
                    throw IllegalArgumentException(e)
                }
            } else {
                throw UnsupportedOperationException("Checksum not supported by protocol version ${data[1]}")
            }

        }

        /**
         * Parses the given byte array into an EmbraceBuffer.
         *
         * This function attempts to parse the given byte data into a structured EmbraceBuffer
         * object using the relevant schema determined from the buffer's header ID and protocol version.
         * If the necessary schema cannot be resolved or if the data is not valid, the function will
         * return null.
         *
         * @param data A byte array representing the buffer data to be parsed.
         * @param sequenceId The sequence ID assigned to the parsed buffer.
         *
         * @return An EmbraceBuffer object if parsing is successful, null if no valid schema is found.
         */
        fun parse(data: ByteArray, sequenceId: UInt): EmbraceBuffer? {
            // Same 2-byte minimum as readCrc: shorter data throws rather than returning null.
            val schema = SchemaResolver.resolve(data[0], data[1])
                ?: return null

            return build(data, sequenceId, schema)
        }

        /**
         * Returns null on size, header ID, footer ID or sub-parser mismatch; slices at fixed
         * schema offsets assume MINIMUM_FILE_SIZE covers them.
         */
        internal fun build(data: ByteArray, sequenceId: UInt, schema: ProtocolSchema): EmbraceBuffer? {

            // Checked before any indexing; the fixed offsets and the footer position below depend
            // on it.
            if (data.size < schema.MINIMUM_FILE_SIZE) {
                return null
            }

            // build also takes a caller-chosen schema, so the header byte is checked again even
            // after resolution.
            if (data[0].toUByte() != schema.EMB_HEADER_ID) {
                return null
            }

            // The footer block is EMB_FOOTER_SIZE + 1 bytes, its ID byte just before the last
            // EMB_FOOTER_SIZE bytes; e.g. 100 bytes with EMB_FOOTER_SIZE 8 puts the ID at index
            // 91.
            val footerBlockOffset = data.size - schema.EMB_FOOTER_SIZE - 1
            if (data[footerBlockOffset].toUByte() != schema.EMB_FOOTER_ID) {
                return null
            }

            log { "\uD83E\uDE90 Generating EmbraceBuffer sequenceId: $sequenceId" }

            // the hardware id takes 10 bytes
            val hardwareId =
                data.sliceArray(schema.HEADER_OFFSET until schema.HEADER_OFFSET + 10)
            log { "\uD83E\uDE90 hardwareId: ${hardwareId.contentToString()}" }
            val firmwareVersion =
                FirmwareVersion.parse(data.sliceArray(schema.FW_VER_OFFSET until schema.FW_VER_OFFSET + schema.FW_VER_SIZE))
                    ?: return null
            log { "\uD83E\uDE90 firmwareVersion: $firmwareVersion" }
            // 30.517578125 = 1_000_000 / 32_768
            val startTimeMarker = EmbraceTimeMarker.parse(
                data.sliceArray(schema.TS_START_OFFSET until schema.TS_START_OFFSET + schema.EMB_TS_START_SIZE),
                30.517578125
            ) ?: return null
            log { "\uD83E\uDE90 startTimeMarker: $startTimeMarker" }
            val configuration2 =
                if (data.size > schema.CONFIGURATION_OFFSET + schema.CONFIGURATION_SIZE) {
                    val config = data.sliceArray(
                        schema.CONFIGURATION_OFFSET until
                            schema.CONFIGURATION_OFFSET + schema.CONFIGURATION_SIZE
                    )
                    SensorConfiguration2.parse(
                        config,
                        schema.PROTOCOL_VERSION >= 1u,
                        schema.PROTOCOL_VERSION
                    )
                        ?: return null
                } else {
                    return null
                }
            log { "\uD83E\uDE90 sensor configuration: $configuration2" }
            val algoConfiguration = AlgoConfiguration.fromBytes(
                data.sliceArray(
                    schema.ALGO_CONFIGURATION_OFFSET until
                        schema.ALGO_CONFIGURATION_OFFSET + schema.ALGO_CONFIGURATION_SIZE
                )
            )
                ?: return null
            log { "\uD83E\uDE90 algo configuration: $algoConfiguration" }

            // Content

            val contentStart = schema.CONTENT_OFFSET
            val contentEnd = footerBlockOffset
            // Content is empty when nothing lies between CONTENT_OFFSET and the footer; the buffer
            // is still built.
            val contentData = if (contentEnd > contentStart) {
                data.sliceArray(contentStart until contentEnd)
            } else ByteArray(0)

            val buffer: EmbraceBufferData = EmbraceBufferData.parse(
                contentData,
                startTimeMarker.elapsedSeconds,
                configuration2,
                algoConfiguration
            )

            val footerBlock = data.sliceArray(footerBlockOffset until data.size)
            // Index 0 of the footer block is the footer ID; the end timestamp starts at index 1
            // and uses the same 30.517578125 factor as the start marker.
            val endTimeMarker = EmbraceTimeMarker.parse(
                footerBlock.sliceArray(
                    1 until
                        1 + schema.EMB_TS_END_SIZE
                ), 30.517578125
            )
                ?: return null
            log { "\uD83E\uDE90 endTimeMarker: $endTimeMarker" }
            val crc = footerBlock.readInt(1 + schema.EMB_TS_END_SIZE)
            log { "\uD83E\uDE90 crc: $crc" }
            return DefaultEmbraceBuffer(
                sequenceId = sequenceId,
                hardwareId = hardwareId.copyOf().asUByteArray(),
                firmwareVersion = firmwareVersion,
                protocolVersion = schema.PROTOCOL_VERSION,
                startTimeMarker = startTimeMarker,
                sensorConfiguration = configuration2,
                algoConfiguration = algoConfiguration,
                dataBuffer = buffer,
                endTimeMarker = endTimeMarker,
                crc = crc,
                timeMarkers = listOf(startTimeMarker, endTimeMarker)
            )
        }
    }
}
