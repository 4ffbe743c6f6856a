/*
 * Sends log lines to one settable delegate, and drops every call while delegate is null. Each
 * helper only chooses a message type. The Throwable variants append Android's formatted stack
 * trace to the message.
 */
package com.obrorix.empalink.utils

import android.util.Log

object EmpaLog {
    interface EmpaLogDelegate {
        fun logLine(tag: String, msg: String, messageType: LogMessageType)
    }

    enum class LogMessageType {
        kLogMessageTypeDebug,
        kLogMessageTypeLog,
        kLogMessageTypeError,
    }
    var delegate: EmpaLogDelegate? = null

    fun d(tag: String, msg: String) {
        delegate?.logLine(tag, msg, LogMessageType.kLogMessageTypeDebug)
    }

    fun e(tag: String, msg: String) {
        delegate?.logLine(tag, msg, LogMessageType.kLogMessageTypeError)
    }

    fun i(tag: String, msg: String) {
        delegate?.logLine(tag, msg, LogMessageType.kLogMessageTypeLog)
    }

    /**
     * Warnings use the error type, so a delegate receives the same type from w as from e.
     */
    fun w(tag: String, msg: String) {
        delegate?.logLine(tag, msg, LogMessageType.kLogMessageTypeError)
    }

    /**
     * The message and stack trace are joined by a space, and trimIndent then strips the
     * indentation common to all of the combined lines.
     */
    fun e(tag: String, msg: String, e: Throwable) {
        delegate?.logLine(tag, "$msg ${Log.getStackTraceString(e)}".trimIndent(), LogMessageType.kLogMessageTypeError)
    }

    fun w(tag: String, msg: String, e: Throwable) {
        delegate?.logLine(tag, "$msg ${Log.getStackTraceString(e)}".trimIndent(), LogMessageType.kLogMessageTypeError)
    }

    fun w(tag: String, e: Throwable) {
        delegate?.logLine(tag, Log.getStackTraceString(e).trimIndent(), LogMessageType.kLogMessageTypeError)
    }
}
