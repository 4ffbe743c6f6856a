/*
 * Log item whose dictionary puts the message under "msg" first and then adds the properties.
 */
package app.raldenix.dsp

import com.obrorix.common.log.LogItem

data class SystemEventLog(val message: String, val properties: Map<String, Any>) : LogItem {
    override fun toDictionary(): Map<String, Any> {
        return mutableMapOf<String, Any>("msg" to message).apply {
            // Added after "msg", so a property keyed "msg" replaces the message.
            putAll(properties)
        }
    }
}
