/*
 * Tags each message with this logger's label and forwards it to one handler shared by every
 * logger.
 */
package com.obrorix.embracebluetooth.core

/**
 * Logger for custom logging within the Embrace SDK.
 */
class EmbraceLogger(val label: String) {

    companion object {
        /**
         * Must be assigned before any logging call, or the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var handler: EmbraceLogHandler
    }

    fun d(message: String, properties: Map<String, Any>? = null) {
        handler.d(label, message, properties)
    }

    fun e(message: String, properties: Map<String, Any>? = null) {
        handler.e(label, message, properties)
    }

    fun i(message: String, properties: Map<String, Any>? = null) {
        handler.i(label, message, properties)
    }
}
