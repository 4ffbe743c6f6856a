package com.obrorix.embracebluetooth.core

import com.obrorix.embracebluetooth.model.EmbraceBatteryStatus
import com.obrorix.embracebluetooth.model.EmbraceMemoryStatus

/**
 * A single status snapshot that combines file count, data mode, flags, memory and battery.
 */
data class EmbraceStatusUpdate(
    val timestamp: Double, // Timestamp
    val fileCount: Int,    // Number of files
    val dataMode: EmbraceDataMode, // Data mode
    val deviceFlags: EmbraceDeviceFlags, // Flags
    val memory: EmbraceMemoryStatus, // Storage info
    val battery: EmbraceBatteryStatus // Battery info
)
