/*
 * Process-wide facade that sends messages or items to the configured Logger and, when given a
 * throwable, also hands it to the optional exception logger. An init overload must run first: the
 * Logger is lateinit, so earlier calls throw UninitializedPropertyAccessException.
 */
package com.obrorix.common.util

import com.obrorix.common.log.ExceptionLogger
import com.obrorix.common.log.LogItem
import com.obrorix.common.log.LogItemWithCause
import com.obrorix.common.log.LogMessage
import com.obrorix.common.log.Logger

object LoggerUtils {

    /**
     * Null until the two-argument init runs; until then, exception forwarding is skipped silently.
     */
    private var exceptionLogger: ExceptionLogger? = null

    fun init(logger: Logger, exceptionLogger: ExceptionLogger) {
        LoggerUtils.logger = logger
        LoggerUtils.exceptionLogger = exceptionLogger
    }

    /**
     * Sets only the logger and keeps any exception logger set earlier.
     */
    fun init(log: Logger) {
        logger = log
    }

    private lateinit var logger: Logger

    fun logDebug(message: String) {
        logger.d(LogMessage(message))
    }

    fun logDebug(logItem: LogItem) {
        logger.d(logItem)
    }

    fun logInfo(message: String) {
        logger.i(LogMessage(message))
    }

    fun logInfo(logItem: LogItem) {
        logger.i(logItem)
    }

    fun logWarning(message: String, error: Throwable? = null) {
        logger.w(LogMessage(message, error))
        error?.run { exceptionLogger?.logException(error) }
    }

    fun logWarning(logItem: LogItem, error: Throwable? = null) {
        // Pairs the item with its throwable so the logged entry carries the cause.
        logger.w(LogItemWithCause(logItem, error))
        error?.run { exceptionLogger?.logException(error) }
    }

    fun logError(message: String, error: Throwable? = null) {
        logger.e(LogMessage(message, error))
        error?.run { exceptionLogger?.logException(error) }
    }

    fun logError(logItem: LogItem, error: Throwable? = null) {
        logger.e(LogItemWithCause(logItem, error))
        error?.run { exceptionLogger?.logException(error) }
    }

    fun logException(exception: Throwable) {
        exceptionLogger?.logException(exception)
    }
}
