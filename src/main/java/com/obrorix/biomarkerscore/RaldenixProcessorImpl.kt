/*
 * Wraps the native RaldenixCore library: the caller configures it for an E4 or EmbracePlus device,
 * streams sensor samples in through the add methods, and reads results back out. Every native call
 * runs while holding this object's monitor, so calls from different threads run one at a time.
 * Per-signal realtime values arrive through notifyRealtimeValue and are published as state flows.
 * Summary and BVP data come back through native callbacks that resume a suspended coroutine.
 * Configuring fails while the core reports itself initialized, so deinitialize must run before
 * switching configuration; it also drops the stored setup and nulls every flow.
 */
package com.obrorix.biomarkerscore

import app.velmemex.core.Axes
import app.velmemex.core.BiometricSample
import app.velmemex.core.RaldenixException
import app.velmemex.core.BvpValues
import app.velmemex.core.DspSetup
import app.velmemex.core.SignalUpdate
import app.velmemex.core.flattenAxes
import app.velmemex.core.log
import app.velmemex.core.toSeconds
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The watchdog is only handed each summary sample in getSummaryData. The logger receives every
 * configuration step and every non-zero native result.
 */
internal class RaldenixProcessorImpl(
    raldenixContiguityWatchdog: RaldenixContiguityWatchdog,
    private val logger: RaldenixProcessorLogger,
) : RaldenixProcessor, RaldenixProcessorDelegate {

    /**
     * Holds the last sample of the most recent summary batch. It is null after construction, after
     * a successful initialize and after deinitialize.
     */
    private val latestSummary = MutableStateFlow<BiometricSample?>(null)
    override val latestSummaryData: Flow<BiometricSample?> = latestSummary.asStateFlow()
    /**
     * One backing flow per realtime signal. Each is written only by notifyRealtimeValue and
     * cleared by clearLatestValues.
     */
    private val _latestHr = MutableStateFlow<SignalUpdate?>(null)
    private val _latestActiCnt = MutableStateFlow<SignalUpdate?>(null)
    private val _latestStdAcc = MutableStateFlow<SignalUpdate?>(null)
    private val _latestRespiration = MutableStateFlow<SignalUpdate?>(null)
    private val _latestTemperature = MutableStateFlow<SignalUpdate?>(null)
    private val _latestEdaScl = MutableStateFlow<SignalUpdate?>(null)
    private val _latestOnWrist = MutableStateFlow<SignalUpdate?>(null)
    private val _latestPpgQuality = MutableStateFlow<SignalUpdate?>(null)

    /**
     * Each access wraps the backing flow in a fresh read-only view, so collectors cannot write to
     * it.
     */
    override val latestHr: Flow<SignalUpdate?> get() = _latestHr.asStateFlow()
    override val latestActiCnt: Flow<SignalUpdate?> get() = _latestActiCnt.asStateFlow()
    override val latestStdAcc: Flow<SignalUpdate?> get() = _latestStdAcc.asStateFlow()
    override val latestRespiration: Flow<SignalUpdate?> get() = _latestRespiration.asStateFlow()
    override val latestTemperature: Flow<SignalUpdate?> get() = _latestTemperature.asStateFlow()
    override val latestEdaScl: Flow<SignalUpdate?> get() = _latestEdaScl.asStateFlow()
    override val latestOnWrist: Flow<SignalUpdate?> get() = _latestOnWrist.asStateFlow()
    override val latestPpgQuality: Flow<SignalUpdate?> get() = _latestPpgQuality.asStateFlow()

    /**
     * checkCoreResult compares results against NONE's ordinal, which is 0, rather than against the
     * stored value. So any non-zero code, such as -5 or -11, is treated as an error.
     */
    enum class AddSignalResult(private val value: Int) {
        NONE(0),
        EVENT_QUEUE_EMPTY(-5),
        BVP_NORM_NAN_VALUE(-11);
    }

    companion object {}

    /**
     * Assigned once in init, from the native library right after it is loaded.
     */
    override val version: String

    // `configuration` should be set anytime the underlying `configureX` function is called.
    private var configuration: DspSetup? = null

    /**
     * Asks the native core on every read rather than caching. It locks the same monitor, which
     * Java lets a thread re-enter from inside initializeForE4 and the other synchronized methods.
     */
    override val initialized: Boolean get() = synchronized(this) { coreIsInitialized() }

    private val contiguityWatchdog = raldenixContiguityWatchdog

    /**
     * The library must be loaded before any external function, including coreGetVersion, can be
     * called.
     */
    init {
        val thread = Thread.currentThread()
        val loadingMessage = "Loading RaldenixCore, thread: ${thread.id} ${thread.name}"
        System.loadLibrary("RaldenixCore")
        version = coreGetVersion()
    }

    @Throws(RaldenixException.InvalidInputException::class, RaldenixException.EmptyInputException::class)
    private fun configureE4(processingMode: DSPProcessingMode) {
        // This refuses to reconfigure while the core is live; deinitialize has to come first.
        if (initialized) {
            logger.log(LoggerLevel.ERROR, "_initializeForE4 - alreadyInitialized")
            throw RaldenixException.InvalidInputException
        }

        val dspSetup = DspSetup(
            deviceType = DSPDeviceType.E4,
            mode = processingMode,
            rate = null,
            temperatureRate = null,
            isEdaPrecise = false
        )
        val setupMap = dspSetup.toMap()
        logger.log(level = LoggerLevel.INFO, "_initializeForE4", data = setupMap)

        // E4 chooses only between FULL and LITE; rate and temperature rate stay null in its setup.
        val configType = when (processingMode) {
            DSPProcessingMode.FULL -> DSPDeviceConfiguration.E4_FULL
            DSPProcessingMode.LITE -> DSPDeviceConfiguration.E4_LITE
        }

        // Passing this as the processor gives the core a RaldenixProcessorDelegate to call back
        // into.
        val result = coreInitialize(
            processor = this,
            configurationValue = configType.rawValue,
            // For E4, tick/unix are set to 0.
            startTick = 0,
            startUnix = 0,
            isEdaPrecise = dspSetup.isEdaPrecise
        )
        // Any non-zero return aborts before configuration is stored, so configuration stays null.
        if (result != 0) {
            logger.log(
                level = LoggerLevel.ERROR,
                message = "_initializeForEmbracePlus - EmpaDSP initialization failed",
                data = mapOf("error" to result)
            )
            throw RaldenixException.EmptyInputException
        }

        configuration = dspSetup
        logger.log(level = LoggerLevel.INFO, message = "_initializeForE4 - initialized", data = setupMap)
    }

    @Throws(RaldenixException.EmptyInputException::class)
    private fun configureEmbracePlus(
        processingMode: DSPProcessingMode,
        samplingRate: DSPSamplingRate,
        temperatureRate: DSPTemperatureRate,
        startTick: ULong,
        startUnix: ULong,
        isEdaPrecise: Boolean
    ) {
        // The tick and unix values are logged with both the refusal and the success messages.
        val initializationData = hashMapOf(
            "startTick" to startTick,
            "startUnix" to startUnix
        )

        if (initialized) {
            logger.log(LoggerLevel.ERROR, "_initializeForEmbracePlus - alreadyInitialized", initializationData)
            throw RaldenixException.InvalidInputException
        }

        val dspSetup = DspSetup(DSPDeviceType.EMBRACE_PLUS, processingMode, samplingRate, temperatureRate, isEdaPrecise)
        val setupMap = dspSetup.toMap()
        logger.log(level = LoggerLevel.INFO, message = "_initializeForEmbracePlus", data = setupMap + initializationData)

        // The 1 Hz temperature rate changes the choice only for FULL mode at 52 or 104 Hz. For
        // example, FULL, HZ_52 and HZ_1 selects EMB_PLUS_FULL_52_TEMP_1HZ.
        val is1Hz = temperatureRate == DSPTemperatureRate.HZ_1

        val configType = when (processingMode) {
            DSPProcessingMode.FULL -> {
                when (samplingRate) {
                    DSPSamplingRate.HZ_52 -> if (is1Hz) DSPDeviceConfiguration.EMB_PLUS_FULL_52_TEMP_1HZ
                    else DSPDeviceConfiguration.EMB_PLUS_FULL_52

                    DSPSamplingRate.HZ_104 -> if (is1Hz) DSPDeviceConfiguration.EMB_PLUS_FULL_104_TEMP_1HZ
                    else DSPDeviceConfiguration.EMB_PLUS_FULL_104

                    DSPSamplingRate.HZ_64, DSPSamplingRate.HZ_128 -> DSPDeviceConfiguration.EMB_PLUS_FULL_64
                }
            }

            DSPProcessingMode.LITE -> {
                when (samplingRate) {
                    DSPSamplingRate.HZ_52 -> DSPDeviceConfiguration.EMB_PLUS_LITE_52
                    DSPSamplingRate.HZ_104 -> DSPDeviceConfiguration.EMB_PLUS_LITE_104
                    // LITE at 64 or 128 Hz throws IllegalStateException from error() before the
                    // core is touched.
                    DSPSamplingRate.HZ_64, DSPSamplingRate.HZ_128 -> error("64Hz sampling rate not supported in LITE mode")
                }
            }
        }

        // ULong.toLong keeps the bits, so a start value above Long.MAX_VALUE reaches the core as a
        // negative number; ULong.MAX_VALUE becomes -1.
        val result = coreInitialize(this, configType.rawValue, startTick.toLong(), startUnix.toLong(), isEdaPrecise)
        if (result != 0) {
            logger.log(
                level = LoggerLevel.ERROR,
                message = "_initializeForEmbracePlus - EmpaDSP initialization failed",
                data = mapOf("error" to result)
            )
            throw RaldenixException.EmptyInputException
        }

        configuration = dspSetup
        logger.log(level = LoggerLevel.INFO, message = "_initializeForEmbracePlus - initialized", data = setupMap + initializationData)
    }

    @Throws(RaldenixException.EmptyInputException::class, RaldenixException.InvalidInputException::class)
    override fun initializeForE4(processingMode: DSPProcessingMode) {
        // The latest values are cleared only if configuring did not throw, so a failed attempt
        // leaves the earlier flow contents in place.
        synchronized(this) {
            configureE4(processingMode)
            clearLatestValues()
        }
    }

    @Throws(RaldenixException.EmptyInputException::class)
    override fun initializeForEmbracePlus(
        processingMode: DSPProcessingMode,
        samplingRate: DSPSamplingRate,
        temperatureRate: DSPTemperatureRate,
        startTick: ULong,
        startUnix: ULong,
        isEdaPrecise: Boolean
    ) {
        synchronized(this) {
            configureEmbracePlus(processingMode, samplingRate, temperatureRate, startTick, startUnix, isEdaPrecise)
            clearLatestValues()
        }
    }

    override fun deinitialize() {
        // The core is torn down and the state cleared under one lock hold, so no add call can slip
        // in between.
        synchronized(this) {
            coreDeinitialize()
            configuration = null
            clearLatestValues()
        }

        logger.log(LoggerLevel.INFO, "_deinitialize")
    }

    /**
     * A zero timestamp is dropped. Other timestamps are divided by 1000 with integer division, so
     * 12_345 becomes 12. Signal ids that match no Signals entry are ignored silently.
     */
    override fun notifyRealtimeValue(signal: Int, value: Float, timestamp: Long) {
        if (timestamp == 0L) return
        val timestampSeconds = timestamp / 1000
        when (signal) {
            Signals.HR.value -> _latestHr.value = SignalUpdate(timestampSeconds, value)
            Signals.ACTI_COUNT.value -> _latestActiCnt.value = SignalUpdate(timestampSeconds, value)
            Signals.STD_ACC.value -> _latestStdAcc.value = SignalUpdate(timestampSeconds, value)
            Signals.RESPIRATION.value -> _latestRespiration.value = SignalUpdate(timestampSeconds, value)
            Signals.TEMPERATURE.value -> _latestTemperature.value = SignalUpdate(timestampSeconds, value)
            Signals.EDA_SCL.value -> _latestEdaScl.value = SignalUpdate(timestampSeconds, value)
            Signals.ON_WRIST.value -> _latestOnWrist.value = SignalUpdate(timestampSeconds, value)
            Signals.PPG_QUALITY.value -> _latestPpgQuality.value = SignalUpdate(timestampSeconds, value)
        }
    }

    override fun addAcceleration(x: Int, y: Int, z: Int, timestamp: Double) {
        // A Double timestamp is truncated before the zero check, so any value between -1 and 1,
        // such as 0.5, is dropped as well as an exact 0.
        if (timestamp.toInt() == 0) return
        synchronized(this) { checkCoreResult(coreAddAcceleration(x, y, z, timestamp), "empadsp_newAccSamples") }
    }

    /**
     * The array form has no zero-timestamp guard. It sends the flattened axes with the sample
     * count taken from the Axes array, not from the flattened length.
     */
    override fun addAcceleration(samples: Array<Axes>, timestamp: Long) =
        synchronized(this) {
            checkCoreResult(
                coreEmbPlusAddAcceleration(samples.flattenAxes(), samples.size.toLong(), timestamp),
                "empadsp_newEmbPlusAccSamples"
            )
        }

    override fun addEda(
        edaValue: Float,
        timestamp: Double
    ) {
        if (timestamp.toInt() == 0) return
        synchronized(this) { checkCoreResult(coreAddEda(edaValue, timestamp), "empadsp_newEdaSamples") }
    }

    override fun addEda(
        eda: FloatArray,
        timestamp: Long
    ) = synchronized(this) { checkCoreResult(coreEmbPlusAddEda(eda, eda.size.toLong(), timestamp), "empadsp_newEmbPlusEdaSamples") }

    override fun addRawPpg(
        value: Int,
        channel: Int,
        timestamp: Double
    ) {
        if (timestamp.toInt() == 0) return
        synchronized(this) { checkCoreResult(coreAddRawPpg(value, channel, timestamp), "empadsp_newPpgSamples") }
    }

    override fun addRawPpg(
        green: ByteArray,
        red: ByteArray,
        ir: ByteArray,
        greenParam: Byte,
        redParam: Byte,
        irParam: Byte,
        timestamp: Long
    ) = synchronized(this) {
        // The three channels are pushed in the order red, green, infrared. Because checkCoreResult
        // only logs, a failure on one channel does not stop the others.
        checkCoreResult(
            coreEmbPlusAddRawRedPpg(red, red.size.toLong(), redParam, timestamp),
            "empadsp_newEmbPlusRedSamples"
        )
        checkCoreResult(
            coreEmbPlusAddRawGreenPpg(green, green.size.toLong(), greenParam, timestamp),
            "empadsp_newEmbPlusGreenSamples"
        )
        checkCoreResult(
            coreEmbPlusAddRawIrPpg(ir, ir.size.toLong(), irParam, timestamp),
            "empadsp_newEmbPlusIrSamples"
        )
    }

    override fun addTemperature(
        temperatureValue: Float,
        timestamp: Double
    ) {
        if (timestamp.toInt() == 0) return
        // The sample is added and the realtime values are requested under two separate lock holds,
        // so another thread may run in between.
        synchronized(this) { checkCoreResult(coreAddTemperature(temperatureValue, timestamp), "empadsp_newTempSamples") }

        // Request the latest realtime values from the core.
        requestRealtimeValues()
    }

    override fun addTemperature(
        temperature: FloatArray,
        timestamp: Long
    ) {
        synchronized(this) {
            checkCoreResult(
                coreEmbPlusAddTemperature(temperature, temperature.size.toLong(), timestamp),
                "empadsp_newEmbPlusTempSamples"
            )
        }

        // Request the latest realtime values from the core.
        requestRealtimeValues()
    }

    /**
     * Each getter returns nothing here, so this method changes no state in this class directly.
     */
    private fun requestRealtimeValues() = synchronized(this) {
        coreGetHr()
        coreGetActiCnt()
        coreGetStdAcc()
        coreGetRespiration()
        coreGetTemperature()
        coreGetEdaScl()
        coreGetOnWrist()
        coreGetPpgQuality()
    }

    /**
     * The function suspends until the core finishes the summary. Each sample is logged, passed to
     * the watchdog in order, and written to latestSummary, so the flow ends on the last one. An
     * empty batch leaves latestSummary unchanged.
     */
    override suspend fun getSummaryData(): List<BiometricSample> = fetchSummaryData().onEach {
        logger.log(LoggerLevel.DEBUG, "SummaryData from EmpaDSP: $it")
        contiguityWatchdog.checkContiguity(it)
        latestSummary.value = it
    }

    /**
     * The coroutine resumes only when the callback's onComplete runs. If the core never calls it,
     * the caller stays suspended; a second call would make resume throw IllegalStateException.
     */
    private suspend fun fetchSummaryData(): List<BiometricSample> = suspendCoroutine { continuation ->
        synchronized(this) { coreCheckSummary(CoroutinesRaldenixSummaryCallback(continuation)) }
    }

    override suspend fun getBvpValues(): BvpValues = suspendCoroutine { continuation ->
        synchronized(this) { coreGetBvp(BvpValuesContinuationCallback(continuation)) }
    }

    /**
     * Declared suspend but it never suspends; it blocks on the lock and returns the native array
     * directly.
     */
    override suspend fun getIbiValues(): LongArray = synchronized(this) { coreGetIbi() }

    private fun clearLatestValues() {
        latestSummary.value = null
        _latestHr.value = null
        _latestActiCnt.value = null
        _latestStdAcc.value = null
        _latestRespiration.value = null
        _latestTemperature.value = null
        _latestEdaScl.value = null
        _latestOnWrist.value = null
        _latestPpgQuality.value = null
    }

    /**
     * This only logs; it never throws, so callers carry on after a failing native call.
     */
    private fun checkCoreResult(result: Int, methodName: String) {
        if (result != AddSignalResult.NONE.ordinal) {
            logger.log(
                level = LoggerLevel.ERROR,
                message = "EmpaDSP function error",
                data = mapOf(
                    "method_name" to methodName,
                    "error_code" to result,
                    "empadsp_configuration" to (configuration?.toMap() ?: emptyMap())
                )
            )
        }
    }

    // Collects the summary data delivered by the native core and resumes the continuation with the
    // collected list once the core reports completion.
    private class CoroutinesRaldenixSummaryCallback(val continuation: Continuation<List<BiometricSample>>) : RaldenixSummaryCallback {
        /**
         * Rows accumulate here until onComplete hands the whole list to the continuation.
         */
        val summaryDataList = mutableListOf<BiometricSample>()

        override fun onSummaryData(
            timestamp: Long,
            activityCounts: Float,
            edaScl: Float,
            heartRate: Int,
            hrvRmssd: Int,
            onWrist: Float,
            ppgQuality: Float,
            respiratoryRate: Int,
            stdAccelerometers: Float,
            temperature: Float
        ) {
            // Float fields converted with toInt truncate toward zero, so an activity count of 3.9
            // is stored as 3. Integer heart rate, HRV and respiratory rate are widened to Float.
            summaryDataList.add(
                BiometricSample(
                    timestamp = timestamp.toSeconds(),
                    activityCounts = activityCounts.toInt(),
                    edaScl = edaScl,
                    heartRate = heartRate.toFloat(),
                    hrvRmssd = hrvRmssd.toFloat(),
                    onWrist = onWrist.toInt(),
                    respiratoryRate = respiratoryRate.toFloat(),
                    stdAccelerometers = stdAccelerometers,
                    temperature = temperature,
                    ppgQuality = ppgQuality.toInt()
                )
            )
        }

        /**
         * This must run exactly once per callback instance, because a continuation can be resumed
         * only once.
         */
        override fun onComplete() {
            continuation.resume(summaryDataList)
        }
    }

    // Resumes the continuation with the BVP values delivered by the native core.
    private class BvpValuesContinuationCallback(private val continuation: Continuation<BvpValues>) : BvpValuesCallback {
        /**
         * toList copies the native array into a new list, so later changes to the array do not
         * reach the returned BvpValues.
         */
        override fun onBvpValues(startTimestamp: Long, values: FloatArray) {
            continuation.resume(
                BvpValues(startTimestamp = startTimestamp, values = values.toList())
            )
        }
    }

    /**
     * These are bound to RaldenixCore, which init loads. Every caller except coreGetVersion calls
     * them under this object's monitor.
     */
    private external fun coreGetVersion(): String
    private external fun coreInitialize(processor: RaldenixProcessorDelegate, configurationValue: Int, startTick: Long, startUnix: Long, isEdaPrecise: Boolean): Int
    private external fun coreDeinitialize()
    private external fun coreIsInitialized(): Boolean
    private external fun coreAddAcceleration(x: Int, y: Int, z: Int, timestamp: Double): Int
    private external fun coreEmbPlusAddAcceleration(xyz: ShortArray, sampleCount: Long, startTimestamp: Long): Int
    private external fun coreAddEda(eda: Float, timestamp: Double): Int
    private external fun coreEmbPlusAddEda(edas: FloatArray, edaCount: Long, startTimestamp: Long): Int
    private external fun coreAddRawPpg(value: Int, channel: Int, timestamp: Double): Int
    private external fun coreEmbPlusAddRawRedPpg(redValues: ByteArray, sampleCount: Long, redParam: Byte, startTimestamp: Long): Int
    private external fun coreEmbPlusAddRawGreenPpg(greenValues: ByteArray, sampleCount: Long, greenParam: Byte, startTimestamp: Long): Int
    private external fun coreEmbPlusAddRawIrPpg(irValues: ByteArray, sampleCount: Long, greenParam: Byte, startTimestamp: Long): Int
    private external fun coreAddTemperature(value: Float, timestamp: Double): Int
    private external fun coreEmbPlusAddTemperature(values: FloatArray, valuesCount: Long, startTimestamp: Long): Int
    private external fun coreGetHr()
    private external fun coreGetActiCnt()
    private external fun coreGetStdAcc()
    private external fun coreGetRespiration()
    private external fun coreGetTemperature()
    private external fun coreGetEdaScl()
    private external fun coreGetOnWrist()
    private external fun coreGetPpgQuality()
    private external fun coreGetBvp(callback: BvpValuesCallback)
    private external fun coreGetIbi(): LongArray
    private external fun coreCheckSummary(callback: RaldenixSummaryCallback)
}
