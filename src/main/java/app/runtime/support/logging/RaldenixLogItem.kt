/*
 * A log entry that flattens into a map holding the message, the firmware version and any extra
 * properties. It has value equality over those three fields.
 */
package app.runtime.support.logging

import com.obrorix.common.log.LogItem

class RaldenixLogItem(
    val message: String,
    val properties: Map<String, Any>?,
    val fwVersion: String
) : LogItem {
    override fun toDictionary(): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>(
            "message" to message,
            "fw" to fwVersion
        )

        properties?.let {
            // Properties are added after the fixed keys, so a property named "message" or "fw"
            // replaces that entry.
            result.putAll(properties)
        }

        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is RaldenixLogItem) {
            return false
        }

        if (message != other.message) {
            return false
        }

        if (properties != other.properties) {
            return false
        }

        if (fwVersion != other.fwVersion) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        // Null properties contribute 0, which matches equals, where two null property maps count
        // as equal.
        result = 31 * result + (properties?.hashCode() ?: 0)
        result = 31 * result + fwVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "LogRaldenixCore(message=$message, properties=$properties, fwVersion=$fwVersion)"
    }
}
