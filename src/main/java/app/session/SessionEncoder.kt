/*
 * Builds one Session protobuf message from a device buffer, its sensor configuration, the user and
 * optional BVP and peak-time inputs. buildSession first sets versions, identity and the rawEnabled
 * flags. It then fills the raw section sensor by sensor, building each block only when its flag is
 * set, and finishes with the raldenix section, session flags and time sync markers. Some builder
 * fields are read back after they are set, so rawEnabled must be assigned before the raw section
 * and raldenixEnabled before the raldenix section. Every Version message is made by buildVersion,
 * including the fixed schema version.
 */
package app.session

import app.buffer.model.EdaReconstructionParams
import app.buffer.model.accelerometerRange
import app.buffer.model.accelerometerRate
import app.buffer.model.edaRate
import app.buffer.model.gyroRange
import app.buffer.model.gyroRate
import app.buffer.model.temperatureRate
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.embracebuffer.PPGFrequency
import com.obrorix.format.protobuf.ObrorixFormatProtobuf
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.CompressionType
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.Device as ProtoDevice
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalRaldenix
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalBvp
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalDeviceTemperature
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalEda
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalEdaParams
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalImuParams
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalInertial
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalPpg
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalPpgParams
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalRaw
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalSessionFlags
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalSystolicPeak
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalTag
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalTemperature
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.InternalTimeSync
import com.obrorix.format.protobuf.ObrorixFormatProtobuf.Version
import com.google.protobuf.ByteString

object SessionEncoder {

    /**
     * Returns a fully built Session. pelneRel and bvpData default to empty, so callers without
     * them still get a valid message. When bvpData is empty, the bvp block is omitted, and when
     * version is null, a default hardware version is used.
     */
    fun buildSession(
            buffer: EmbraceBuffer,
            serial: String,
            timezone: Int,
            user: User,
            isStreamData: Boolean,
            variant: HardwareVariant,
            ppgDefaults: PPGDefaults,
            edaParams: EdaReconstructionParams,
            pelneRel: List<Long> = emptyList(),
            bvpData: BvpData = BvpDataDefaults.empty(),
            version: ObrorixFormatProtobuf.Version? = null
    ): ObrorixFormatProtobuf.Session {

        // Read once and shared by the range lookups, EDA baselines, PPG settings and the
        // rawEnabled conversion below.
        val configuration = buffer.sensorConfiguration

        return ObrorixFormatProtobuf.Session.newBuilder().apply {
            // Always the object's constant 5.1.0, whatever the buffer holds.
            schemaVersion = SessionEncoder.schemaVersion

            fwVersion = buffer.firmwareVersion.toProtoVersion()
            // With no version passed, the hardware version falls back to 0.0.1, the same value as
            // the algorithm version.
            hwVersion = version ?: buildVersion(0, 0, 1)
            algoVersion = buildVersion(0, 0, 1)

            this.timezone = timezone

            userId = user.userId
            // orDefaultEnrollment receives null when the user has no enrollment, so the result
            // depends on that fallback.
            enrollment = orDefaultEnrollment(user.enrollment?.toProtoEnrollment())
            // Upper-casing means "ab12" and "AB12" produce the same device serial in the output.
            deviceSn = serial.uppercase()
            deviceModel = ProtoDevice.EMBRACEPLUS

            // Must be set before the raw block below, which reads these flags back from this
            // builder to decide which sensors to encode.
            rawEnabled = configuration.toProtoRawEnabled()

            // Any sensor whose flag is false is left unset in InternalRaw rather than written as
            // an empty message.
            val internalRawBuilder = InternalRaw.newBuilder().apply {
                if (rawEnabled.isAccEnabled) {
                    // The accelerometer range feeds the IMU parameters below.
                    val imuRange = configuration.accelerometerRange()

                    acc = InternalInertial.newBuilder().apply {
                        // Accelerometer and gyroscope share the IMU start timestamp but use
                        // separate sampling rates.
                        timestampStart = buffer.ttsTimeImu()
                        samplingFrequency = buffer.accelerometerRate().toFloat()
                        imuParams = InternalImuParams.newBuilder().apply {
                            physicalMax = imuRange.max
                            physicalMin = imuRange.min
                            digitalMax = imuRange.offset
                            digitalMin = imuRange.resolution
                        }.build()
                        addImuSamples(buffer.dataBuffer.accs)
                    }.build()
                }

                if (rawEnabled.isGyroEnabled) {
                    // The gyro uses its own range, but its parameters are laid out exactly as the
                    // accelerometer's are.
                    val imuRange = configuration.gyroRange()

                    gyro = InternalInertial.newBuilder().apply {
                        timestampStart = buffer.ttsTimeImu()
                        samplingFrequency = buffer.gyroRate().toFloat()
                        imuParams = InternalImuParams.newBuilder().apply {
                            physicalMax = imuRange.max
                            physicalMin = imuRange.min
                            digitalMax = imuRange.offset
                            digitalMin = imuRange.resolution
                        }.build()
                        addImuSamples(buffer.dataBuffer.gyros)
                    }.build()
                }

                if (rawEnabled.isEdaEnabled) {
                    eda = InternalEda.newBuilder().apply {
                        timestampStart = buffer.ttsTimeEda()
                        samplingFrequency = buffer.edaRate().toFloat()

                        this.edaParams = InternalEdaParams.newBuilder().apply {
                            // Masking with 0xFFFF reads the value as unsigned 16-bit, so a stored
                            // -1 becomes 65535 instead of a negative int.
                            baselineAdc = configuration.edaBaselineADC.toInt() and 0xFFFF
                            baselineDac = configuration.edaBaselineDAC.toInt() and 0xFFFF

                            calibrationGain = edaParams.calibrationA
                            calibrationOffset = edaParams.calibrationB

                            // The starting level is read as an unsigned byte, and any nonzero
                            // value such as 1 or 255 means the signal starts high.
                            isStartHigh = (edaParams.startingLevel.toInt() and 0xFF) != 0
                            firstTransitionDac = edaParams.firstTransDacCode.toInt() and 0xFFFF
                            levelHigh = edaParams.highLevel
                            levelLow = edaParams.lowLevel
                            levelMid = edaParams.midLevel
                        }.build()
                        // The same reconstruction parameters are passed to the sample conversion,
                        // so the samples and the params block stay consistent.
                        addEdaSamples(buffer.dataBuffer.edas, edaParams)
                    }.build()
                }

                if (rawEnabled.isTemperatureEnabled) {
                    temperature = InternalTemperature.newBuilder().apply {
                        timestampStart = buffer.ttsTimeTemp()
                        samplingFrequency = buffer.temperatureRate().toFloat()
                        // The hardware variant is passed through because temperature sample
                        // conversion depends on it.
                        addTemperatureSamples(buffer.dataBuffer.temperatures, variant)
                    }.build()
                }

                if (rawEnabled.isDeviceTemperatureEnabled) {
                    deviceTemperature = InternalDeviceTemperature.newBuilder().apply {
                        // Device temperature reuses the skin temperature's start timestamp and
                        // rate; only the per-sample ADC counts differ.
                        timestampStart = buffer.ttsTimeTemp()
                        samplingFrequency = buffer.temperatureRate().toFloat()

                        for (device in buffer.dataBuffer.deviceTemperatures) {
                            // Each ADC count is stored as unsigned 16-bit, so a raw -2 is written
                            // as 65534.
                            addValues(device.adcCounts.toInt() and 0xFFFF)
                        }
                    }.build()
                }

                if (rawEnabled.isTagEnabled) {
                    tag = InternalTag.newBuilder().apply {
                        // Tags are encoded relative to the buffer's start time marker.
                        addTagSamples(
                                buffer.dataBuffer.tags,
                                buffer.startTimeMarker
                        )
                    }.build()
                }

                if (rawEnabled.isPpgEnabled) {
                    // The frequency depends on both the configured code and the protocol version.
                    // When no match is found, it falls back to Off rather than failing.
                    val frequency = PPGFrequency.fromRawValueAndVersion(
                            configuration.ppgFrequency.toByte(),
                            buffer.protocolVersion.toByte()
                    ) ?: PPGFrequency.Off

                    ppg = InternalPpg.newBuilder().apply {
                        timestampStart = buffer.ttsTimePpg()
                        samplingFrequency = frequency.hertz
                        // copyFrom copies the raw PPG bytes, so later changes to the buffer array
                        // do not affect the message.
                        rawData = ByteString.copyFrom(buffer.dataBuffer.ppgsRawData)
                        ppgParams = InternalPpgParams.newBuilder().apply {
                            // Pulse widths, DAC offsets, ranges and slot count come from
                            // PPGDefaults, while mapping and currents come from the device
                            // configuration.
                            addAllPulseWidth(ppgDefaults.pulseWidth.toList())
                            // Listed green, red, ir, as in PPGDefaults. List position is the only
                            // key, so reordering changes which slot maps where.
                            addAllMapping(listOf(
                                    configuration.ppgMapping.green.id.toInt(),
                                    configuration.ppgMapping.red.id.toInt(),
                                    configuration.ppgMapping.ir.id.toInt()
                            ))
                            // Slot currents are written as unsigned bytes, so a stored -128
                            // becomes 128.
                            addAllCurrent(configuration.ppgSlotCurrents.map { it.toInt() and 0xFF })
                            // The raw PPG bytes are declared uncompressed, matching the direct
                            // copy above.
                            compression = CompressionType.NONE
                            numberOfSlots = ppgDefaults.numberOfSlots
                            addAllDacOffset(ppgDefaults.dacOffset.toList())
                            addAllRange(ppgDefaults.range.toList())
                        }.build()
                    }.build()
                }

                if (rawEnabled.isSystemEnabled) {
                    // System records share the start time marker with the tags.
                    system = toProtoSystem(buffer.dataBuffer.systems, buffer.startTimeMarker)
                }
            }

            raw = internalRawBuilder.build()

            // Must be set before the raldenix block, which reads isSystolicPeakEnabled from this
            // builder.
            raldenixEnabled = defaultRaldenixEnabled()

            raldenix = InternalRaldenix.newBuilder().apply {
                // The default BvpDataDefaults.empty() has no values, so bvp is only written when
                // real samples were supplied.
                if (bvpData.values.isNotEmpty()) {
                    bvp = InternalBvp.newBuilder().apply {
                        timestampStart = bvpData.timestampStart
                        samplingFrequency = bvpData.samplingFrequency
                        addAllValues(bvpData.values)
                    }.build()
                }

                // This is added whenever the flag is set, even when pelneRel is empty.
                if (raldenixEnabled.isSystolicPeakEnabled) {
                    systolicPeakTime = InternalSystolicPeak.newBuilder().apply {
                        addAllTimestampNanos(pelneRel)
                    }.build()
                }
            }.build()

            // Only the stream flag is set here.
            sessionFlags = InternalSessionFlags.newBuilder().apply {
                this.isStreamData = isStreamData
            }.build()

            // run returns the result of build(), so timeSync receives the finished message.
            timeSync = InternalTimeSync.newBuilder().run {
                // Sync markers and TTS markers come from the same buffer and are added in that
                // order.
                addTimeSyncMarkers(buffer.timeMarkers)
                addAllTts(buffer.toTtsMarkers())
                build()
            }
        }.build()
    }

    /**
     * Built once, when the object is initialized, and read by every call to buildSession.
     */
    val schemaVersion = buildVersion(5, 1, 0)

    /**
     * Wraps three integers in a Version message. No range checks are made, so any int is stored as
     * given.
     */
    fun buildVersion(major: Int, minor: Int, patch: Int): Version {
        return Version.newBuilder().apply {
            this.major = major
            this.minor = minor
            this.patch = patch
        }.build()
    }
}
