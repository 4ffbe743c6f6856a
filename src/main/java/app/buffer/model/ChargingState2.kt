/*
 * Turns raw integer charging codes into named singleton states, keeping any unknown code inside
 * Unmapped so its raw value is not lost.
 */
package app.buffer.model

sealed class ChargingState2 {
    abstract val rawValue: Int
    object Idle : ChargingState2() { override val rawValue = 0 }
    object Charging : ChargingState2() { override val rawValue = 1 }
    object Full : ChargingState2() { override val rawValue = 2 }
    object Fault : ChargingState2() { override val rawValue = 3 }
    data class Unmapped(override val rawValue: Int) : ChargingState2()

    companion object {
        /**
         * Compares against each singleton's rawValue, so 2 yields Full while 7 yields Unmapped(7).
         */
        fun fromRaw(raw: Int): ChargingState2 = when (raw) {
            Idle.rawValue -> Idle
            Charging.rawValue -> Charging
            Full.rawValue -> Full
            Fault.rawValue -> Fault
            else -> Unmapped(raw)
        }
    }
}
