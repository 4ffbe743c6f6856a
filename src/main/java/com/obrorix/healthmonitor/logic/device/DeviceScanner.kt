/*
 * Publishes scan results as a Flow; the sealed ScanResult has one case, Devices, which carries a
 * list of Device. A when over ScanResult must handle every case.
 */
package com.obrorix.healthmonitor.logic.device

import app.device.model.Device
import kotlinx.coroutines.flow.Flow

interface DeviceScanner {

    sealed class ScanResult {
        data class Devices(
            val devices: List<Device>
        ) : ScanResult()
    }

    /**
     * Listen for scan results.
     */
    val scanResults: Flow<ScanResult>
}
