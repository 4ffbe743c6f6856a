/*
 * Declares a callback for receiving single real-time signal values with timestamps.
 */
package com.obrorix.biomarkerscore

public interface RaldenixProcessorDelegate {
    public fun notifyRealtimeValue(signalType: Int, value: Float, timestamp: Long)
}
