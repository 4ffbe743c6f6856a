/*
 * Pairs a device's hardware and firmware versions, both held as AppVersion values.
 */
package app.device.model

import app.device.support.AppVersion

data class DeviceInfo2(
    val hwVersion: AppVersion,
    val fwVersion: AppVersion
)
