package com.obrorix.biomarkerscore

/**
 * Handles logging for EmpaDSP.
 */
interface RaldenixProcessorLogger {

    /**
     * Logs a message.
     *
     * @param level LoggerLevel.
     * @param message The message.
     * @param data Additional data.
     */
    fun log(level: LoggerLevel, message: String, data: Map<String, Any>?)
}
