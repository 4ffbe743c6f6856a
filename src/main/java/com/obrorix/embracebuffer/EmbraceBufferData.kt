/*
 * Splits a raw sensor buffer into typed packets and gathers their decoded samples into one result
 * object. `parse` walks the buffer packet by packet. It reads a content id from the first byte and
 * works out each packet's size from a fixed value or its header. It then hands the packet's bytes
 * to the matching packet parser. Delta-compressed IMU and PPG packets depend on running state
 * carried from the previous packet of the same kind, so packet order in the buffer matters.
 * Packets that cannot be identified or decoded are kept as raw byte ranges. A timing marker packet
 * must be present or parsing fails.
 */
package com.obrorix.embracebuffer

import app.axes.Axes
import app.buffer.model.AlgoConfiguration
import app.buffer.model.BVPSample
import app.buffer.model.DefaultEmbraceBufferData
import app.buffer.model.EdaPacket
import app.buffer.model.EdaSample
import app.buffer.model.IMUPacket
import app.buffer.model.IMUSample
import app.buffer.model.PPGPacket
import app.buffer.model.SensorConfiguration2
import app.buffer.model.SensorCounts
import app.buffer.model.SensorInfo
import app.buffer.model.SystemEventParser
import app.buffer.model.EmbraceSystemPacket
import app.buffer.model.SystemSample
import app.buffer.model.EmbraceTagPacket
import app.buffer.model.TagSample
import app.buffer.model.EmbraceTemperaturePacket
import app.buffer.model.TemperatureSample
import app.buffer.model.TtsMarker
import app.buffer.model.TtsPacket
import app.buffer.model.compressionTypeFor
import app.logging.log
import app.buffer.model.readUShort
import kotlin.math.ceil

/**
 * Decoded contents of one buffer: the source bytes, its start timestamp and timing marker,
 * per-sensor sample arrays, and PPG data kept both as concatenated raw packets and as per-colour
 * payloads with their sample counts.
 */
interface EmbraceBufferData {
    val bytes: ByteArray
    val startTimestamp: Double
    val tts: TtsMarker
    val sensorInfoList: List<SensorInfo>

    val accs: Array<IMUSample>
    val gyros: Array<IMUSample>
    val edas: Array<EdaSample>
    val bvps: Array<BVPSample>
    val temperatures: Array<TemperatureSample>
    val deviceTemperatures: Array<TemperatureSample>
    val tags: Array<TagSample>
    val ppgsRawData: ByteArray
    val ppgsGreen: ByteArray
    val ppgsRed: ByteArray
    val ppgsIR: ByteArray
    val systems: Array<SystemSample>
    val bvpCount: Int
    val ppgsGreenCount: Int
    val ppgsRedCount: Int
    val ppgsIRCount: Int
    val unmappedData: Array<ByteArray>

    val systemEvents: Array<EmbraceSystemEvent>

    companion object {
        // Throws if the buffer holds no Tts packet. Unknown or undecodable packets do not stop
        // parsing; they end up in `unmappedData`.
        fun parse(bytes: ByteArray, startTimestamp: Double, sensorConfiguration: SensorConfiguration2, algoConfiguration: AlgoConfiguration): EmbraceBufferData {
            val accs = mutableListOf<IMUSample>()
            val gyros = mutableListOf<IMUSample>()
            val edas = mutableListOf<EdaSample>()
            val temperatures = mutableListOf<TemperatureSample>()
            val deviceTemperatures = mutableListOf<TemperatureSample>()
            // Last decoded values per PPG colour, passed into the next packet of that colour so
            // delta payloads can be rebuilt; they start empty for the first packet.
            var prevGreens = intArrayOf()
            var ppgsRedCount = 0
            var prevReds = intArrayOf()
            var ppgsGreenCount = 0
            var ppgsIRCount = 0
            var prevIrs = intArrayOf()
            var ppgsRawData = byteArrayOf()
            var ppgsGreen = byteArrayOf()
            var ppgsRed = byteArrayOf()
            var ppgsIR = byteArrayOf()
            val systems = mutableListOf<SystemSample>()
            var tts: TtsMarker? = null
            var offset = 0
            // Running IMU base values for delta decoding, starting at zero and replaced by each
            // successfully parsed packet's returned offset.
            var accOffset = Axes(0,0,0)
            var gyroOffset = Axes(0,0,0)
            val tagSamples = mutableListOf<TagSample>()
            val unmappedData = mutableListOf<ByteArray>()
            val systemEvents = mutableListOf<EmbraceSystemEvent>()

            // Needs more than 4 bytes left to start a packet, so a tail of 4 or fewer bytes is
            // skipped without being added to `unmappedData`.
            while(offset + 4 < bytes.size) {
                val packetType = BufferRawContentId.fromRawValue(bytes[offset].toUByte())
                // An id that does not map to a known content type gives null and is sized as
                // uncompressed, so the loop can still step past it.
                val compressionType = packetType?.let { sensorConfiguration.compressionTypeFor(it) } ?: EmbraceCompressionType.Uncompressed
                // Tts and Tag packets have a fixed size; the others carry their payload size after the header
                val dataSize = when (packetType) {
                    BufferRawContentId.Tts -> 69
                    BufferRawContentId.Tag -> 12
                    else -> when(compressionType) {
                        // For delta packets the header length is divided by 8 and rounded up, e.g.
                        // 13 gives 2 payload bytes, so the packet is 6 bytes with its 4-byte
                        // header.
                        EmbraceCompressionType.Delta -> ceil((bytes.readUShort(offset + 2).toInt() and 0xFFFF) / 8.0).toInt()
                        else -> bytes.readUShort(offset + 2).toInt() and 0xFFFF
                    } + 4
                }
                // A packet whose size runs past the buffer end is kept whole, from its offset to
                // the end, as unmapped data, and parsing stops there.
                if (dataSize > bytes.size - offset) {
                    log { "{EmbraceBufferData} truncated packet at offset $offset, size $dataSize" }
                    unmappedData.add(bytes.copyOfRange(offset, bytes.size))
                    break
                }
                // The copy includes the 4-byte header, so each packet parser receives the full
                // packet.
                val data = bytes.copyOfRange(offset, offset + dataSize)
                val parsed = when (packetType) {
                    BufferRawContentId.Tts -> {
                        // A later Tts packet replaces an earlier one, so only the last marker is
                        // kept.
                        TtsPacket.parse(data)?.let { ttsPacket -> tts = ttsPacket.ttsMarker; true } ?: false
                    }

                    BufferRawContentId.Tag -> {
                        EmbraceTagPacket.parse(data)?.let { tagPacket -> tagSamples.add(tagPacket.sample); true } ?: false
                    }

                    BufferRawContentId.Acc -> {
                        // On failure `accOffset` keeps its old value, so the next Acc packet
                        // decodes against the last good base. The Gyro branch below follows the
                        // same rule.
                        IMUPacket.parseDelta(data, compressionType, accOffset)?.let { imuPacket ->
                                accs.addAll(imuPacket.samples); accOffset = imuPacket.offset; true
                            }
                            ?: false
                    }

                    BufferRawContentId.Gyro -> {
                        IMUPacket.parseDelta(data, compressionType, gyroOffset)?.let { imuPacket ->
                                gyros.addAll(imuPacket.samples); gyroOffset = imuPacket.offset; true
                            }
                            ?: false
                    }

                    BufferRawContentId.Eda -> {
                        EdaPacket.fromBytes(data)?.let { edaPacket -> edas.addAll(edaPacket.samples); true } ?: false
                    }

                    BufferRawContentId.Temp -> {
                        // The probe flag is passed in so the packet parser can split its values
                        // into body and device temperatures.
                        EmbraceTemperaturePacket.parse(data, sensorConfiguration.tempProbeEnabled)?.let { tempPacket ->
                            temperatures.addAll(tempPacket.bodyValues)
                            deviceTemperatures.addAll(tempPacket.deviceValues)
                            true
                        } ?: false
                    }

                    BufferRawContentId.PpgIR -> {
                        // Raw bytes from all three colours are appended to one shared
                        // `ppgsRawData` in buffer order. The decoded payload, sample count and
                        // previous values are tracked per colour. Green and Red below work the
                        // same way.
                        PPGPacket.parseDelta(data, compressionType, sensorConfiguration.ppgMapping.ir.id, prevIrs)?.let { ppgPacket ->
                                ppgsRawData += ppgPacket.bytes; ppgsIR += ppgPacket.payload; ppgsIRCount += ppgPacket.sampleCount; prevIrs = ppgPacket.previousValues
                                true
                            } ?: false

                    }

                    BufferRawContentId.PpgGreen -> {
                        PPGPacket.parseDelta(data, compressionType, sensorConfiguration.ppgMapping.green.id, prevGreens)?.let { ppgPacket ->
                                ppgsRawData += ppgPacket.bytes; ppgsGreen += ppgPacket.payload; ppgsGreenCount += ppgPacket.sampleCount; prevGreens = ppgPacket.previousValues
                                true
                            } ?: false
                    }

                    BufferRawContentId.PpgRed -> {
                        PPGPacket.parseDelta(data, compressionType, sensorConfiguration.ppgMapping.red.id, prevReds)?.let { ppgPacket ->
                                ppgsRawData += ppgPacket.bytes; ppgsRed += ppgPacket.payload; ppgsRedCount += ppgPacket.sampleCount; prevReds = ppgPacket.previousValues
                                true
                            } ?: false

                    }

                    BufferRawContentId.System -> {
                        EmbraceSystemPacket.parse(data)?.let { systemPacket -> systems.add(systemPacket.sample); true } ?: false
                    }
                    BufferRawContentId.SystemEvent -> {
                        // Counted as parsed even when no events are returned, so a system event
                        // packet never goes to `unmappedData`.
                        val events = SystemEventParser.parse(data)
                        if (events.isNotEmpty()) systemEvents.addAll(events)
                        true
                    }
                    else -> false
                }

                // Unknown ids and known packets whose parser returned null are both kept whole,
                // header included, and logged separately.
                if(packetType == null) {
                    log { "{EmbraceBufferData} unmapped packet: $data" }
                    unmappedData.add(data)
                } else if(!parsed) {
                    log { "{EmbraceBufferData} unmapped known packet (content invalid): $data" }
                    unmappedData.add(data)
                }
                // Non-fixed packets are always at least 4 bytes, so the offset always moves
                // forward.
                offset += dataSize
            }
            // Checked only after the whole buffer is walked, so samples from other packets are
            // discarded if no marker was found.
            if(tts == null) throw Exception("TTS not found")
            log { "- - - EmbraceBufferData - - -" }
            log { "EmbraceSensorsTTSPacket: $tts" }
            log { "EmbraceAccelerometerPacket count: ${accs.count()}" }
            log { "EmbraceGyroscopePacket count: ${gyros.count()}" }
            log { "EmbraceEDAPacket count: ${edas.count()}" }
            log { "EmbraceTemperaturePacket count: ${temperatures.count()}" }
            log { "EmbraceTagPacket count: ${tagSamples.count()}" }
            log { "EmbracePPGPacket count GREEN: $ppgsGreenCount" }
            log { "EmbracePPGPacket count RED: $ppgsRedCount" }
            log { "EmbracePPGPacket count IR: $ppgsIRCount" }
            log { "EmbraceSystemPacket count: ${systems.count()}" }
            log { "Unmapped $unmappedData bytes" }
            log { "- - - - - - - - - - - - - - -" }

            // The IMU count is the larger of the two lists, e.g. 100 acc and 98 gyro samples give
            // 100. The PPG count is the byte length of the raw PPG data, not a sample count.
            val sensorCounts = SensorCounts(maxOf(accs.count(), gyros.count()), ppgsRawData.size, edas.count(), temperatures.count())
            // The null check above guarantees `tts` is set here, and one `SensorInfo` is built
            // from it.
            val sensorInfoList = listOf(SensorInfo(tts!!, sensorCounts))
            // The lists gathered during the loop are turned into arrays for the result.
            return DefaultEmbraceBufferData(bytes, startTimestamp, tts!!, sensorInfoList, accs.toTypedArray(), gyros.toTypedArray(),
                edas.toTypedArray(), temperatures.toTypedArray(), deviceTemperatures.toTypedArray(), ppgsRawData, ppgsGreen, ppgsRed,
                ppgsIR, ppgsGreenCount, ppgsRedCount, ppgsIRCount, tagSamples.toTypedArray(), systems.toTypedArray(), emptyArray(), 0,
                unmappedData.toTypedArray(), systemEvents.toTypedArray())
        }
    }
}
