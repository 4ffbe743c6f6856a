/*
 * Holds one SpO2 calibration channel's status and integer current, defaulting to NOT_ACTIVE and 0.
 */
package app.device.model

import com.obrorix.healthmonitor.logic.device.DeviceSpo2CalibrationStatus

data class DeviceSpo2CalibrationChannel(
    val status: DeviceSpo2CalibrationStatus = DeviceSpo2CalibrationStatus.NOT_ACTIVE,
    val current: Int = 0
)
