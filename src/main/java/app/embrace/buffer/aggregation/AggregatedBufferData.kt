/*
 * Wraps one or more EmbraceBufferData buffers so they can be read as one buffer. The init block
 * appends the constructor's buffer, and each call to append adds one entry to every per-field
 * list. Each getter then combines those entries again on every read. Sample arrays and byte arrays
 * are joined in append order, and counts are added up. startTimestamp comes from the first buffer,
 * and tts takes the first buffer's markers with the last buffer's lastTick. sensorInfoList gives
 * one entry per appended buffer instead of one merged entry.
 */
package app.embrace.buffer.aggregation

import app.buffer.model.BVPSample
import app.buffer.model.EdaSample
import app.buffer.model.IMUSample
import app.buffer.model.SensorCounts
import app.buffer.model.SensorInfo
import app.buffer.model.SystemSample
import app.buffer.model.TagSample
import app.buffer.model.TemperatureSample
import app.buffer.model.TtsMarker
import com.obrorix.embracebuffer.EmbraceBufferData
import com.obrorix.embracebuffer.EmbraceSystemEvent
import kotlin.math.max

/**
 * This is `EmbraceBufferData` extension that aggregates data from multiple `EmbraceBufferData`.
 * It allows to append multiple buffers and access their samples as they're part of a single buffer.
 */
class AggregatedBufferData(
    initialValue: EmbraceBufferData
) : EmbraceBufferData {
    /**
     * Every list holds one entry per appended buffer, and index i in each list refers to the same
     * buffer; sensorInfoList depends on this alignment.
     */
    private val bytesList = mutableListOf<ByteArray>()
    private val startTimestamps = mutableListOf<Double>()
    private val ttsList = mutableListOf<TtsMarker>()
    private val accsList = mutableListOf<Array<IMUSample>>()
    private val gyrosList = mutableListOf<Array<IMUSample>>()
    private val edasList = mutableListOf<Array<EdaSample>>()
    private val temperaturesList = mutableListOf<Array<TemperatureSample>>()
    private val deviceTemperaturesList = mutableListOf<Array<TemperatureSample>>()
    private val ppgsRawDataList = mutableListOf<ByteArray>()
    private val ppgsGreenList = mutableListOf<ByteArray>()
    private val ppgsRedList = mutableListOf<ByteArray>()
    private val ppgsIRList = mutableListOf<ByteArray>()
    /**
     * These counts are kept separately from the PPG byte arrays, and their getters add them up
     * across buffers.
     */
    private val ppgsGreenCounts = mutableListOf<Int>()
    private val ppgsRedCounts = mutableListOf<Int>()
    private val ppgsIRCounts = mutableListOf<Int>()
    private val tagsList = mutableListOf<Array<TagSample>>()
    private val systemsList = mutableListOf<Array<SystemSample>>()
    private val bvpsList = mutableListOf<Array<BVPSample>>()
    private val bvpCounts = mutableListOf<Int>()
    private val unmappedDataList = mutableListOf<Array<ByteArray>>()
    private val systemEventsList = mutableListOf<Array<EmbraceSystemEvent>>()

    /**
     * Appending here means every list has at least one entry, so reduce and first() in the getters
     * never meet an empty list.
     */
    init {
        append(initialValue)
    }

    /**
     * Adds exactly one entry to each list, so all the lists stay the same length; nothing is ever
     * removed.
     */
    fun append(dataBuffer: EmbraceBufferData) {
        bytesList.add(dataBuffer.bytes)
        startTimestamps.add(dataBuffer.startTimestamp)
        ttsList.add(dataBuffer.tts)
        accsList.add(dataBuffer.accs)
        gyrosList.add(dataBuffer.gyros)
        edasList.add(dataBuffer.edas)
        temperaturesList.add(dataBuffer.temperatures)
        deviceTemperaturesList.add(dataBuffer.deviceTemperatures)
        ppgsRawDataList.add(dataBuffer.ppgsRawData)
        ppgsGreenList.add(dataBuffer.ppgsGreen)
        ppgsRedList.add(dataBuffer.ppgsRed)
        ppgsIRList.add(dataBuffer.ppgsIR)
        ppgsGreenCounts.add(dataBuffer.ppgsGreenCount)
        ppgsRedCounts.add(dataBuffer.ppgsRedCount)
        ppgsIRCounts.add(dataBuffer.ppgsIRCount)
        tagsList.add(dataBuffer.tags)
        systemsList.add(dataBuffer.systems)
        bvpsList.add(dataBuffer.bvps)
        bvpCounts.add(dataBuffer.bvpCount)
        unmappedDataList.add(dataBuffer.unmappedData)
        systemEventsList.add(dataBuffer.systemEvents)
    }

    /**
     * The reduce with + builds a new array on every read, so repeated access concatenates all
     * buffers again; buffers of 3 and 5 samples give 8, in append order.
     */
    override val accs: Array<IMUSample>
        get() = accsList.reduce { acc, imuSamples -> acc + imuSamples }

    /**
     * Counts are added, not recomputed from samples; per-buffer counts 10 and 12 give 22.
     */
    override val bvpCount: Int
        get() = bvpCounts.reduce { acc, i -> acc + i }

    override val bvps: Array<BVPSample>
        get() = bvpsList.reduce { acc, bvpSamples -> acc + bvpSamples }

    /**
     * Raw bytes are joined end to end with no separators, so the boundaries between buffers are
     * lost in the result.
     */
    override val bytes: ByteArray
        get() = bytesList.reduce { acc, bytes -> acc + bytes }

    override val deviceTemperatures: Array<TemperatureSample>
        get() = deviceTemperaturesList.reduce { acc, deviceTemperatures ->
            acc + deviceTemperatures
        }

    override val edas: Array<EdaSample>
        get() = edasList.reduce { acc, edaSamples -> acc + edaSamples }

    override val gyros: Array<IMUSample>
        get() = gyrosList.reduce { acc, gyroSamples -> acc + gyroSamples }

    override val ppgsGreen: ByteArray
        get() = ppgsGreenList.reduce { acc, ppgsSamples -> acc + ppgsSamples }

    override val ppgsGreenCount: Int
        get() = ppgsGreenCounts.reduce { acc, i -> acc + i }

    override val ppgsIR: ByteArray
        get() = ppgsIRList.reduce { acc, ppgsSamples -> acc + ppgsSamples }

    override val ppgsIRCount: Int
        get() = ppgsIRCounts.reduce { acc, i -> acc + i }

    override val ppgsRawData: ByteArray
        get() = ppgsRawDataList.reduce { acc, samples ->
            acc + samples
        }

    override val ppgsRed: ByteArray
        get() = ppgsRedList.reduce { acc, ppgsSamples -> acc + ppgsSamples }

    override val ppgsRedCount: Int
        get() = ppgsRedCounts.reduce { acc, i -> acc + i }

    /**
     * imuCount takes the larger of the accelerometer and gyroscope sizes; for example, 50 accs and
     * 48 gyros give 50. ppgCount is the raw PPG byte length, not a sample count.
     */
    override val sensorInfoList: List<SensorInfo>
        get() = ttsList.mapIndexed { i, tts ->
            val imuCount = max(accsList[i].size, gyrosList[i].size)
            val ppgCount = ppgsRawDataList[i].size
            val edaCount = edasList[i].size
            val temperatureCount = temperaturesList[i].size
            // Each SensorInfo pairs a buffer's own tts with that buffer's counts, so the list
            // length equals the number of appends.
            SensorInfo(
                tts = tts,
                counts = SensorCounts(imuCount, ppgCount, edaCount, temperatureCount),
            )
        }

    /**
     * The first buffer's start timestamp.
     */
    override val startTimestamp: Double
        get() = startTimestamps.first()

    override val systemEvents: Array<EmbraceSystemEvent>
        get() = systemEventsList.reduce { acc, embraceSystemEvents -> acc + embraceSystemEvents }

    override val systems: Array<SystemSample>
        get() = systemsList.reduce { acc, systemSamples -> acc + systemSamples }

    override val tags: Array<TagSample>
        get() = tagsList.reduce { acc, tagSamples -> acc + tagSamples }

    override val temperatures: Array<TemperatureSample>
        get() = temperaturesList.reduce { acc, temperatureSamples -> acc + temperatureSamples }

    override val tts: TtsMarker
        get() {
            // Because init always appends, this check passes for any constructed instance.
            check(ttsList.isNotEmpty()) { "Invalid buffer with no TTS" }

            val first = ttsList.first()
            val last = ttsList.last()

            // Each sensor keeps the first buffer's marker fields, except lastTick, which comes
            // from the last buffer.
            return TtsMarker(
                imu = first.imu.copy(lastTick = last.imu.lastTick),
                ppg = first.ppg.copy(lastTick = last.ppg.lastTick),
                eda = first.eda.copy(lastTick = last.eda.lastTick),
                temp = first.temp.copy(lastTick = last.temp.lastTick),
            )
        }

    /**
     * Only the outer arrays are joined; the inner byte arrays stay as separate chunks, so buffers
     * with 2 and 1 chunks give 3 chunks.
     */
    override val unmappedData: Array<ByteArray>
        get() = unmappedDataList.reduce { acc, bytes -> acc + bytes }
}
