package app.buffer.model

import com.obrorix.embracebuffer.EmbraceBufferData
import com.obrorix.embracebuffer.EmbraceSystemEvent

/**
 * Implementation of the buffer data for an Embrace Buffer.
 */
internal data class DefaultEmbraceBufferData(
    /**
     * Raw data content of the buffer
     */
    override val bytes: ByteArray,

    /**
     * Start timestamp.
     */
    override val startTimestamp: Double,

    /**
     * TTS Marker.
     */
    override val tts: TtsMarker,

    /**
     * List of sensor info.
     */
    override val sensorInfoList: List<SensorInfo>,

    /**
     * List of IMU samples (accelerometer).
     */
    override val accs: Array<IMUSample>,

    /**
     * List of IMU samples (gyroscope).
     */
    override val gyros: Array<IMUSample>,

    /**
     * List of EDA samples.
     */
    override val edas: Array<EdaSample>,

    /**
     * List of external temperature samples.
     */
    override val temperatures: Array<TemperatureSample>,

    /**
     * List of device temperature samples.
     */
    override val deviceTemperatures: Array<TemperatureSample>,

    /**
     * Raw data of the PPG signal.
     */
    override val ppgsRawData: ByteArray,

    /**
     * List of PPG green samples.
     */
    override val ppgsGreen: ByteArray,

    /**
     * List of PPG red samples.
     */
    override val ppgsRed: ByteArray,

    /**
     * List of PPG IR samples.
     */
    override val ppgsIR: ByteArray,

    /**
     * Number of PPG green samples.
     */
    override val ppgsGreenCount: Int,

    /**
     * Number of PPG red samples.
     */
    override val ppgsRedCount: Int,

    /**
     * Number of PPG IR samples.
     */
    override val ppgsIRCount: Int,

    /**
     * List of tag samples.
     */
    override val tags: Array<TagSample>,

    /**
     * List of system samples.
     */
    override val systems: Array<SystemSample>,

    /**
     * List of BVP samples.
     */
    override val bvps: Array<BVPSample>,

    /**
     * Number of BVP samples.
     */
    override val bvpCount: Int,

    /**
     * Unmapped data.
     */
    override val unmappedData: Array<ByteArray>,

    /**
     * List of system events.
     */
    override val systemEvents: Array<EmbraceSystemEvent>
) : EmbraceBufferData {

    /**
     * @return String representation of this Embrace buffer data.
     */
    override fun toString() = "DefaultEmbraceBufferData(" +
        "bytes=${bytes.contentToString()}, " +
        "startTimestamp=$startTimestamp, " +
        "tts=$tts, " +
        "sensorInfoList=$sensorInfoList, " +
        "accs=${accs.contentToString()}, " +
        "gyros=${gyros.contentToString()}, " +
        "edas=${edas.contentToString()}, " +
        "temperatures=${temperatures.contentToString()}, " +
        "deviceTemperatures=${deviceTemperatures.contentToString()}, " +
        "ppgsRawData=${ppgsRawData.contentToString()}, " +
        "ppgsGreen=${ppgsGreen.contentToString()}, " +
        "ppgsRed=${ppgsRed.contentToString()}, " +
        "ppgsIR=${ppgsIR.contentToString()}, " +
        "ppgsGreenCount=$ppgsGreenCount, " +
        "ppgsRedCount=$ppgsRedCount, " +
        "ppgsIRCount=$ppgsIRCount, " +
        "tags=${tags.contentToString()}, " +
        "systems=${systems.contentToString()}, " +
        "bvps=${bvps.contentToString()}, " +
        "bvpCount=$bvpCount, " +
        "unmappedData=${unmappedData.contentToString()}, " +
        "systemEvents=${systemEvents.contentToString()}" +
        ")"
}
