/*
 * Holds one mutable process-wide switch that the log function reads.
 */
package app.logging

object DebugFlags {
    var enabled: Boolean = false
    fun isEnabled(): Boolean = enabled
}
