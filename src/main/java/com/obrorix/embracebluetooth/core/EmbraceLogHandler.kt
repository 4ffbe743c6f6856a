package com.obrorix.embracebluetooth.core

/**
 * Implemented by the host to receive SDK log output. EmbraceLogger passes its own label with every
 * call, and properties is null when the caller supplies none.
 */
interface EmbraceLogHandler {
    /**
     * Logs a debug message.
     *
     * @param label The label or category for the log message.
     * @param message The log message.
     * @param properties Optional properties associated with the log message.
     */
    fun d(label: String, message: String, properties: Map<String, Any>?)

    /**
     * Logs an error message.
     *
     * @param label The label or category for the log message.
     * @param message The log message.
     * @param properties Optional properties associated with the log message.
     */
    fun e(label: String, message: String, properties: Map<String, Any>?)

    /**
     * Logs an informational message.
     *
     * @param label The label or category for the log message.
     * @param message The log message.
     * @param properties Optional properties associated with the log message.
     */
    fun i(label: String, message: String, properties: Map<String, Any>?)
}
