/*
 * Data modes a device can be in, with NONE meaning neither streaming nor recording.
 */
package com.obrorix.healthmonitor.logic.device

enum class DeviceDataMode {
    NONE,
    STREAMING,
    RECORDING
    ;
}
