/*
 * Holds small extension functions that turn Bluetooth and buffer library types into app and DSP
 * types. It also has battery checks that decide whether a device can be used.
 */
package app.raldenix.dsp

import app.velmemex.core.Axes
import app.buffer.model.EdaReconstructionParams
import app.buffer.model.IMUSample
import app.device.model.DeviceSpo2CalibrationChannel
import app.device.support.AppVersion
import com.obrorix.biomarkerscore.DSPSamplingRate
import com.obrorix.embracebluetooth.core.EmbraceDataMode
import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationChannel
import com.obrorix.embracebluetooth.embraceplus.spo2.SpO2CalibrationStatus
import com.obrorix.embracebluetooth.model.ChargingState
import com.obrorix.embracebluetooth.model.EmbraceBatteryStatus
import com.obrorix.embracebluetooth.model.FirmwareVersion
import com.obrorix.embracebuffer.PPGFrequency
import com.obrorix.healthmonitor.logic.device.DeviceDataMode
import com.obrorix.healthmonitor.logic.device.DeviceSpo2CalibrationStatus

/**
 * Compared with >=, so a level of exactly 5.0 counts as enough charge, while 4.9 passes only while
 * charging.
 */
private const val MIN_BATTERY_LEVEL = 5.0

/**
 * At present this gives the same answer as isBatteryUsable.
 */
internal fun EmbraceBatteryStatus.isBatteryReady() = isBatteryUsable()

internal fun EmbraceBatteryStatus.isBatteryUsable() = hasEnoughCharge() || isCharging()

internal fun EmbraceBatteryStatus.hasEnoughCharge() = level >= MIN_BATTERY_LEVEL

/**
 * Full counts as charging, so a full battery on the charger is usable at any reported level.
 */
internal fun EmbraceBatteryStatus.isCharging() =
    chargingState == ChargingState.Charging || chargingState == ChargingState.Full

/**
 * Keeps sample order and copies only x, y and z into each Axes.
 */
internal fun Array<IMUSample>.toSampleArray(): Array<app.velmemex.core.Axes> =
    map { Axes(it.x, it.y, it.z) }.toTypedArray()

/**
 * Only 52, 64, 104 and 128 Hz have a DSP rate. Off and every other frequency throw
 * UnsupportedOperationException, so PPG must be set to one of those four rates before this is
 * called.
 */
internal fun PPGFrequency.toDspSamplingRate() = when (this) {
    PPGFrequency.Off -> throw UnsupportedOperationException("not allowed to switch off PPG")
    PPGFrequency.Hz26,
    PPGFrequency.Hz32,
    PPGFrequency.Hz208,
    PPGFrequency.Hz256,
    -> throw UnsupportedOperationException("sampling rate $this not supported")
    PPGFrequency.Hz52 -> DSPSamplingRate.HZ_52
    PPGFrequency.Hz64 -> DSPSamplingRate.HZ_64
    PPGFrequency.Hz104 -> DSPSamplingRate.HZ_104
    PPGFrequency.Hz128 -> DSPSamplingRate.HZ_128
}

internal fun EmbraceDataMode.toDeviceDataMode() = when (this) {
    EmbraceDataMode.None -> DeviceDataMode.NONE
    EmbraceDataMode.Streaming -> DeviceDataMode.STREAMING
    EmbraceDataMode.Recording -> DeviceDataMode.RECORDING
}

internal fun SpO2CalibrationChannel.toDeviceSpo2CalibrationChannel() = DeviceSpo2CalibrationChannel(
    status = status.toDeviceSpo2CalibrationStatus(),
    current = current,
)

internal fun SpO2CalibrationStatus.toDeviceSpo2CalibrationStatus() = when (this) {
    // CONTINUE is folded into ACTIVE, so the app cannot tell the two apart.
    SpO2CalibrationStatus.ACTIVE,
    SpO2CalibrationStatus.CONTINUE,
    -> DeviceSpo2CalibrationStatus.ACTIVE
    SpO2CalibrationStatus.BLOCKED -> DeviceSpo2CalibrationStatus.BLOCKED
    SpO2CalibrationStatus.DONE -> DeviceSpo2CalibrationStatus.DONE
    SpO2CalibrationStatus.DONE_NO_MATCH -> DeviceSpo2CalibrationStatus.DONE_NO_MATCH
    SpO2CalibrationStatus.NOT_ACTIVE -> DeviceSpo2CalibrationStatus.NOT_ACTIVE
}

internal fun EDAParameters.toEdaReconstructionParams(
    baselineAdc: UShort,
    baselineDac: UShort,
) = EdaReconstructionParams(
    highLevel = characterization.highLevel,
    lowLevel = characterization.lowLevel,
    midLevel = characterization.midLevel,
    firstTransDacCode = characterization.firstTransDacCode.toShort().toUShort(),
    startingLevel = characterization.startingLevel.toUByte(),
    calibrationA = calibration.a,
    calibrationB = calibration.b,
    baselineAdc = baselineAdc,
    baselineDac = baselineDac,
)

/**
 * Each part is masked to 0..65535, so a part that toInt sign-extends to -1 becomes 65535. The
 * library's build number becomes the patch number.
 */
internal fun FirmwareVersion.toFirmwareVersion() = AppVersion(
    major = major.toInt() and 0xFFFF,
    minor = minor.toInt() and 0xFFFF,
    patch = build.toInt() and 0xFFFF,
)
