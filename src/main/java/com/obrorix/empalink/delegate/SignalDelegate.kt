package com.obrorix.empalink.delegate

/**
 * The native library (EmpaC) calls these with each sample it unpacks from the device's packets.
 * Timestamps are epoch seconds with a fraction, as E4SDK gives the session start.
 */
interface SignalDelegate {
    fun onBvp(bvp: Float, timestamp: Double)
    fun onGsr(gsr: Float, timestamp: Double)
    fun onAcceleration(x: Int, y: Int, z: Int, timestamp: Double)
    fun onTemperature(temperature: Float, timestamp: Double)
    fun onBatteryLevel(level: Float, timestamp: Double)
    fun onTagMarked(timestamp: Double)
}
