/*
 * Pairs a battery fraction with a charging state, e.g. level 0.5 prints as "50.0% Charging".
 */
package com.obrorix.embracebluetooth.model

data class EmbraceBatteryStatus(val level: Double, val chargingState: ChargingState) {
    override fun toString(): String {
        return "${String.format("%.1f%%", level * 100)} $chargingState"
    }
}
