/*
 * Declares an engine that takes raw wearable sensor input (PPG, acceleration, EDA, temperature)
 * and produces derived signals. A caller initializes it for one device type, feeds samples through
 * the add methods, and reads results from Flows of latest values or from suspend getters.
 * Single-sample add methods take a Double timestamp, while batch versions take a Long start
 * timestamp for the whole array.
 */
package com.obrorix.biomarkerscore

import app.velmemex.core.Axes
import app.velmemex.core.BiometricSample
import app.velmemex.core.BvpValues
import app.velmemex.core.RaldenixException
import app.velmemex.core.SignalUpdate
import kotlinx.coroutines.flow.Flow

public interface RaldenixProcessor {
    public val version: String

    public val initialized: Boolean

    @Throws(RaldenixException.InvalidInputException::class, RaldenixException.EmptyInputException::class)
    public fun initializeForE4(processingMode: DSPProcessingMode)

    /**
     * The start tick and Unix start time are unsigned 64-bit values that together anchor the
     * device clock.
     */
    public fun initializeForEmbracePlus(processingMode: DSPProcessingMode, samplingRate: DSPSamplingRate, temperatureRate: DSPTemperatureRate, startTick: ULong, startUnix: ULong, isEdaPrecise: Boolean)

    public fun addRawPpg(ledIndex: Int, sampleIndex: Int, value: Double)

    /**
     * The three LED channels arrive as packed byte arrays, with the rate, LED and wave settings
     * passed alongside as single bytes.
     */
    public fun addRawPpg(ledRed: ByteArray, ledIr: ByteArray, ledAmb: ByteArray, samplingRate: Byte, ppgLed: Byte, waveOpt: Byte, samplingStartTimestamp: Long)

    public fun addAcceleration(x: Int, y: Int, z: Int, timestamp: Double)

    public fun addEda(eda: Float, timestamp: Double)

    public fun addTemperature(temperature: Float, timestamp: Double)

    public fun addAcceleration(values: Array<Axes>, startTimestamp: Long)

    public fun addEda(values: FloatArray, startTimestamp: Long)

    public fun addTemperature(values: FloatArray, startTimestamp: Long)

    /**
     * Each Flow emits nullable values, so collectors must handle null.
     */
    public val latestSummaryData: Flow<BiometricSample?>

    public suspend fun getSummaryData(): List<BiometricSample>

    public val latestHr: Flow<SignalUpdate?>

    public val latestStdAcc: Flow<SignalUpdate?>

    public val latestEdaScl: Flow<SignalUpdate?>

    public val latestActiCnt: Flow<SignalUpdate?>

    public val latestTemperature: Flow<SignalUpdate?>

    public val latestRespiration: Flow<SignalUpdate?>

    public val latestOnWrist: Flow<SignalUpdate?>

    public val latestPpgQuality: Flow<SignalUpdate?>

    public suspend fun getBvpValues(): BvpValues

    public suspend fun getIbiValues(): LongArray

    public fun deinitialize()
}
