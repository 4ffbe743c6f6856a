package app.velmemex.core

import com.obrorix.biomarkerscore.RaldenixProcessorLogger
import com.obrorix.biomarkerscore.LoggerLevel

/**
 * Logs the message at the given level, passing null as the third argument.
 */
internal fun RaldenixProcessorLogger.log(level: LoggerLevel, message: String) {
    // Passes three arguments, so it reaches the member, not this extension.
    this.log(level, message, null)
}
