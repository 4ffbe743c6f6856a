/*
 * Calibration statuses for SpO2, with DONE_NO_MATCH kept apart from a plain DONE.
 */
package com.obrorix.healthmonitor.logic.device

enum class DeviceSpo2CalibrationStatus(
) {
    ACTIVE,
    BLOCKED,
    DONE,
    DONE_NO_MATCH,
    NOT_ACTIVE;
}
