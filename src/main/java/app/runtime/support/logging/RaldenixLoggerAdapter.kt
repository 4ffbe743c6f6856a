/*
 * Passes processor log calls to the app logger and tags each entry with the current device
 * firmware version. The device manager is fetched through the lambda on every log call.
 */
package app.runtime.support.logging

import com.obrorix.biomarkerscore.RaldenixProcessorLogger
import com.obrorix.biomarkerscore.LoggerLevel
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.device.DeviceManager

class RaldenixLoggerAdapter(
    private val deviceManager: () -> DeviceManager
) : RaldenixProcessorLogger {

    override fun log(level: LoggerLevel, message: String, properties: Map<String, Any>?) {
        val device = deviceManager().deviceInfo.value
        // Missing device info or a missing firmware version yields an empty string, not null.
        val firmware = device?.fwVersion?.toString().orEmpty()

        val logItem = RaldenixLogItem(
            message = message,
            properties = properties,
            fwVersion = firmware
        )

        // Levels other than DEBUG, INFO and ERROR are dropped silently.
        when (level) {
            LoggerLevel.DEBUG -> LoggerUtils.logDebug(logItem)
            LoggerLevel.INFO -> LoggerUtils.logInfo(logItem)
            LoggerLevel.ERROR -> LoggerUtils.logError(logItem)
            else -> {}
        }
    }
}
