/*
 * Adapts incoming raw buffers to a native DSP core and reads its results back. Each appendData
 * call swaps the new buffer in as the latest one. The core is re-initialized when it is not
 * initialized or when the new buffer does not follow the previous one. Samples are then pushed in
 * a fixed order: accelerations, EDA, temperatures and finally PPG. Initialization takes its rates
 * and sync point from the buffer's sensor configuration, and it rejects the buffer when a
 * frequency cannot be decoded or when IMU and PPG disagree. The summary, BVP and IBI getters read
 * straight from the core, and latestBuffer is the only state kept between calls.
 */
package app.raldenix.dsp

import app.buffer.model.EdaReconstructionParams
import app.buffer.model.isFirmwareAtLeastV1_1
import app.buffer.model.resample
import app.buffer.model.toMicrosiemensArray
import app.logging2.MapLogItem
import app.logging2.MapPropertiesDsl
import com.obrorix.biomarkerscore.DSPProcessingMode
import com.obrorix.biomarkerscore.DSPTemperatureRate
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.embracebuffer.ImuFrequency
import com.obrorix.embracebuffer.PPGFrequency
import com.obrorix.embracebuffer.TemperatureFrequency
import com.obrorix.healthmonitor.logic.device.plus.RaldenixProcessor
import com.obrorix.healthmonitor.logic.device.plus.EdaParametersProvider
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer
import com.obrorix.healthmonitor.utils.log.PropertiesDsl
import kotlinx.coroutines.flow.first
import java.util.concurrent.atomic.AtomicReference

/**
 * Feeds each EmbraceBuffer to the raldenix core, resetting the core when consecutive buffers are
 * not contiguous.
 */
class EmpaDspRaldenixProcessor(
    private val raldenixProcessor: com.obrorix.biomarkerscore.RaldenixProcessor,
    private val edaParametersProvider: EdaParametersProvider
) : RaldenixProcessor {

    /**
     * Swapped with getAndSet so each call compares against the buffer seen just before it; it is
     * replaced even when the new buffer is then skipped, so the next buffer is checked against
     * that skipped one.
     */
    private val latestBuffer = AtomicReference<EmbraceBuffer?>(null)

    override suspend fun appendData(buffer: RawDataBuffer): Boolean {
        // Any RawDataBuffer that is not an EmbraceRawDataBuffer makes this cast throw
        // ClassCastException.
        val eB = (buffer as EmbraceRawDataBuffer).buffer

        val lastEb = latestBuffer.getAndSet(eB)
        // False means the core could not be initialized from this buffer's configuration, so no
        // samples are added and the caller is told the buffer was skipped.
        if (!ensureInitialized(lastEb, eB)) {
            LoggerUtils.logWarning("Skipping EmpaDSP processing for buffer $eB")
            return false
        }

        addSensorsValues(eB)
        return true
    }

    override suspend fun getRaldenix() = raldenixProcessor.getSummaryData()

    override suspend fun getBvpValues() = raldenixProcessor.getBvpValues()

    override suspend fun getPelneRel() = raldenixProcessor.getIbiValues()

    private fun addAccelerations(buffer: EmbraceBuffer) {
        // Only the start tick of the IMU block is passed alongside the whole sample array.
        val timestamps = buffer.dataBuffer.tts.imu.startTick.toLong()
        // Legacy firmware has its accelerations resampled to the configured IMU frequency first,
        // while newer firmware data is passed as-is.
        val accelerations = if (buffer.isLegacyFirmware()) {
            buffer.convertAccelerations()
        } else {
            buffer.dataBuffer.accs
        }.toSampleArray()
        raldenixProcessor.addAcceleration(accelerations, timestamps)
    }

    private suspend fun addEda(buffer: EmbraceBuffer) {
        // Takes the current value of the parameters flow; when it is null the default
        // reconstruction params are used, otherwise they are combined with this buffer's EDA
        // baseline ADC and DAC values.
        val edaParameters = edaParametersProvider.edaParameters.first()
        val edaReconstructionParams = edaParameters?.toEdaReconstructionParams(
            buffer.sensorConfiguration.edaBaselineADC,
            buffer.sensorConfiguration.edaBaselineDAC
        ) ?: EdaReconstructionParams.createDefault()

        val timestamps = buffer.dataBuffer.tts.eda.startTick.toLong()
        val edas = buffer.dataBuffer.edas.toMicrosiemensArray(edaParams = edaReconstructionParams)
        raldenixProcessor.addEda(edas, timestamps)
    }

    private fun addRawPpgs(buffer: EmbraceBuffer) {
        val timestamps = buffer.dataBuffer.tts.ppg.startTick.toLong()
        // The LED ids come from the buffer's own mapping, so the core learns which wavelength each
        // raw channel carries.
        val greenLedID = buffer.sensorConfiguration.ppgMapping.green.id.toByte()
        val redLedID = buffer.sensorConfiguration.ppgMapping.red.id.toByte()
        val irLedID = buffer.sensorConfiguration.ppgMapping.ir.id.toByte()
        raldenixProcessor.addRawPpg(
            buffer.dataBuffer.ppgsGreen,
            buffer.dataBuffer.ppgsRed,
            buffer.dataBuffer.ppgsIR,
            greenLedID,
            redLedID,
            irLedID,
            timestamps
        )
    }

    private suspend fun addSensorsValues(buffer: EmbraceBuffer) {
        addAccelerations(buffer)
        addEda(buffer)
        addTemperatures(buffer)
        addRawPpgs(buffer)
    }

    private fun addTemperatures(buffer: EmbraceBuffer) {
        val timestamps = buffer.dataBuffer.tts.temp.startTick.toLong()
        val temperatures = buffer.dataBuffer.temperatures.map {
            // Every sample is converted using the P1 hardware variant and narrowed to Float.
            it.toCelsius(variant = HardwareVariant.P1).toFloat()
        }.toFloatArray()
        raldenixProcessor.addTemperature(temperatures, timestamps)
    }

    /**
     * Returns true when the core may take nextBuffer. When the core is already initialized and
     * nextBuffer is contiguous with previousBuffer, nothing is done. In every other case the core
     * is reset: if it was initialized, it is deinitialized and both buffers' time markers are
     * logged, and it is then initialized from nextBuffer. A null previousBuffer, as on the first
     * call, therefore always forces initialization.
     */
    private fun ensureInitialized(
        previousBuffer: EmbraceBuffer?,
        nextBuffer: EmbraceBuffer
    ): Boolean {

        val initialized = raldenixProcessor.initialized
        val contiguous = previousBuffer != null && nextBuffer.isContiguous(previousBuffer)
        if (!initialized || !contiguous) {
            // The core restarts from the new buffer's last sync tick and unix time pair, not from
            // its own start tick.
            val syncTicks = nextBuffer.startTimeMarker.lastSyncTicks
            val syncUnixTime = nextBuffer.startTimeMarker.lastSyncUnix
            if (initialized) {
                // if is initialized, deinitialize it before calling the initialize method
                raldenixProcessor.deinitialize()

                val properties = mutableMapOf<String, Any?>("message" to "EmpaDSP reset")
                val propertiesDsl: PropertiesDsl = MapPropertiesDsl(properties)
                with(propertiesDsl) {
                    "last_emb_ticks" to previousBuffer?.startTimeMarker?.ticks
                    "last_emb_unix" to previousBuffer?.startTimeMarker?.elapsedMillis
                    "last_emb_sync_ticks" to previousBuffer?.startTimeMarker?.lastSyncTicks
                    "last_emb_sync_unix" to previousBuffer?.startTimeMarker?.lastSyncUnix
                    "current_emb_ticks" to nextBuffer.startTimeMarker.ticks
                    "current_emb_unix" to nextBuffer.startTimeMarker.elapsedMillis
                    "current_emb_sync_ticks" to nextBuffer.startTimeMarker.lastSyncTicks
                    "current_emb_sync_unix" to nextBuffer.startTimeMarker.lastSyncUnix
                }
                LoggerUtils.logInfo(MapLogItem(properties))
            }
            // The IMU and PPG raw values are decoded together with the protocol version. An
            // unknown value logs an error and rejects the buffer, and a core that was just
            // deinitialized stays uninitialized.
            val imuFrequency = ImuFrequency.fromRawValueAndVersion(
                nextBuffer.sensorConfiguration.acmFrequency.toByte(),
                nextBuffer.protocolVersion.toByte()
            ) ?: run {
                LoggerUtils.logError(
                    "Cannot determine IMU frequency from value " +
                            nextBuffer.sensorConfiguration.acmFrequency
                )
                return false
            }
            val ppgFrequency = PPGFrequency.fromRawValueAndVersion(
                nextBuffer.sensorConfiguration.ppgFrequency.toByte(),
                nextBuffer.protocolVersion.toByte()
            ) ?: run {
                LoggerUtils.logError(
                    "Cannot determine PPG frequency from value " +
                            nextBuffer.sensorConfiguration.ppgFrequency
                )
                return false
            }
            // The core takes only the PPG rate, so the IMU must run at the same rate; for example,
            // IMU at 32 and PPG at 64 hertz rejects the buffer.
            if (imuFrequency.hertz != ppgFrequency.hertz) {
                LoggerUtils.logError("IMU and PPG have a different sampling frequency")
                return false
            }
            // Temperature is decoded from its raw value alone, without the protocol version.
            val temperatureFrequency = TemperatureFrequency.fromRawValue(
                nextBuffer.sensorConfiguration.tempFrequency.toByte()
            ) ?: run {
                LoggerUtils.logError(
                    "Cannot determine temperature frequency from value " +
                            nextBuffer.sensorConfiguration.tempFrequency
                )
                return false
            }

            // Processing always runs in FULL mode, and EDA precision follows the buffer's firmware
            // version check.
            raldenixProcessor.initializeForEmbracePlus(
                processingMode = DSPProcessingMode.FULL,
                samplingRate = ppgFrequency.toDspSamplingRate(),
                temperatureRate = temperatureFrequency.toDspTemperatureRate(),
                startTick = syncTicks,
                startUnix = syncUnixTime,
                isEdaPrecise = nextBuffer.isFirmwareAtLeastV1_1()
            )
        }
        return true
    }

    /**
     * Only the patch field is compared, so for example 1.3.1 counts as legacy and 1.0.2 does not.
     */
    private fun EmbraceBuffer.isLegacyFirmware() = firmwareVersion
        .patch
        .toUInt() < 0x002u

    /**
     * The IMU frequency is decoded here without the protocol version. An unknown value throws
     * IllegalStateException through error, and that exception escapes appendData after the core
     * was already initialized.
     */
    private fun EmbraceBuffer.convertAccelerations() = run {
        val frequency = ImuFrequency.fromRawValue(sensorConfiguration.acmFrequency.toByte())
            ?: error("Unable to get IMU frequency for value ${sensorConfiguration.acmFrequency}")

        dataBuffer.accs.resample(frequency, dataBuffer.tts.imu)
    }

    private fun TemperatureFrequency.toDspTemperatureRate() = when (this) {
        TemperatureFrequency.Hz1 -> DSPTemperatureRate.HZ_1
        TemperatureFrequency.Hz4 -> DSPTemperatureRate.HZ_4
        // Off throws rather than returning false, so the exception propagates out of
        // ensureInitialized and appendData.
        TemperatureFrequency.Off -> throw UnsupportedOperationException("not allowed to switch off temperature")
    }
}
