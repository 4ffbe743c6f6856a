package app.buffer.model

import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.embracebuffer.ImuFrequency
import com.obrorix.embracebuffer.SensorId
import org.junit.Assert.assertEquals
import org.junit.Test

class UnitConversionsTest {

    private val defaults = EdaReconstructionParams.createDefault()

    @Test
    fun edaBecomesMicrosiemensWithDriftCorrectionAndCalibration() {
        // tonic at the baseline DAC: no drift, full-scale phasic is 3000 (÷ 1000) before calibration
        assertEquals(-0.303 * 3.0 + 0.0228, EdaSample(946u, 65535u).toMicrosiemens(defaults), 1e-6)
        // one 16-code segment below the baseline: 2 codes at the low level, 14 at the high one
        val drift = (2 * 266.7083 + 14 * 473.02954) / 1000
        assertEquals(-0.303 * -drift + 0.0228, EdaSample(930u, 0u).toMicrosiemens(defaults), 1e-6)
        // calibration out of range falls back to the defaults
        val outOfRange = defaults.copy(calibrationA = 0.5f, calibrationB = Float.NaN)
        assertEquals(-0.303 * 3.0 + 0.0228, EdaSample(946u, 65535u).toMicrosiemens(outOfRange), 1e-6)
    }

    @Test
    fun temperatureCountsBecomeCelsiusPerHardwareVariant() {
        assertEquals(25.0, TemperatureSample(3200u).toCelsius(HardwareVariant.P1), 1e-9)
        val counts = 10000.0
        assertEquals(-2.634573e-9 * counts * counts - 0.003254698 * counts + 204.6398,
            TemperatureSample(10000u).toCelsius(HardwareVariant.SFF), 1e-9)
    }

    @Test
    fun imuSamplesAreResampledOntoTheConfiguredRate() {
        // 32 samples over one second resampled to 64 Hz: every other output lies halfway between two inputs
        val input = Array(32) { IMUSample((it * 100).toShort(), 0, (-it).toShort()) }
        val out = input.resample(ImuFrequency.Hz64, SensorTts(SensorId.Imu, 0u, 32768u))

        assertEquals(64, out.size)
        assertEquals(listOf<Short>(0, 0, 50, 100, 150), out.take(5).map { it.x })
        assertEquals(IMUSample(3100, 0, -31), out.last())
    }
}
