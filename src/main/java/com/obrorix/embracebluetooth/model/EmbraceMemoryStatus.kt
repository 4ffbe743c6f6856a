/*
 * Wraps a memory level fraction, printed to one decimal place, e.g. FULL's 0.02 prints as "2.0%".
 */
package com.obrorix.embracebluetooth.model

data class EmbraceMemoryStatus(val level: Double) {
    companion object {
        val FULL = EmbraceMemoryStatus(0.02)
        val ALMOST_FULL = EmbraceMemoryStatus(0.04)
    }

    override fun toString(): String {
        return String.format("%.1f%%", level * 100)
    }
}
