/*
 * Sends the device library's debug, error and info log calls to the app logger. Each entry is
 * tagged with the firmware and serial number last given to the handler. Both values are copied
 * into the entry when it is created, so setters must run before logging for entries to carry them.
 * Later changes do not affect entries that were already logged.
 */
package app.raldenix.dsp

import com.obrorix.common.log.LogItem
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.core.EmbraceLogHandler

class DeviceLogHandler : EmbraceLogHandler {
    class LogEntry(
        private val label: String,
        private val message: String,
        private val firmware: String?,
        private val serialNumber: String?,
        private val extras: Map<String, Any?>?,
    ) : LogItem {
        override fun toDictionary(): Map<String, Any?> {
            val map = mutableMapOf<String, Any?>(
                "message" to "[$label] $message",
            )
            // Null values leave the key out of the map, and no empty placeholder is written.
            firmware?.let { map["firmware"] = it }
            serialNumber?.let { map["sn"] = serialNumber }
            // Extras are added last, so an extras key named "message", "firmware" or "sn" replaces
            // the built-in value.
            extras?.let { map.putAll(it) }
            return map
        }
    }

    /**
     * Stays null until setFirmware is called, and entries made before then have no firmware key.
     */
    private var firmware: String? = null
    private var serialNumber: String? = null

    fun setSerialNumber(serialNumber: String?) {
        this.serialNumber = serialNumber
    }

    fun setFirmware(firmware: String?) {
        this.firmware = firmware
    }

    override fun d(label: String, message: String, extras: Map<String, Any>?) {
        LoggerUtils.logDebug(LogEntry(label, message, firmware, serialNumber, extras))
    }

    override fun e(label: String, message: String, extras: Map<String, Any>?) {
        LoggerUtils.logError(LogEntry(label, message, firmware, serialNumber, extras))
    }

    override fun i(label: String, message: String, extras: Map<String, Any>?) {
        LoggerUtils.logInfo(LogEntry(label, message, firmware, serialNumber, extras))
    }
}
