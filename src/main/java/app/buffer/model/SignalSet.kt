/*
 * Wraps a one-byte bit mask of enabled signals, with one bit per signal from acm (bit 0) to temp
 * (bit 4).
 */
package app.buffer.model

data class SignalSet(val rawValue: UByte) {

    /**
     * True when every bit of other is set here. For example, 0x0D contains ppg (4) but not gyro
     * (2).
     */
    operator fun contains(other: SignalSet): Boolean {
        val unsignedRawValue: Int = other.rawValue
            .toUByte()
            .toInt()
        return unsignedRawValue and rawValue.toInt() == unsignedRawValue
    }

    override fun toString(): String {
        return "EmbraceSignalSet(rawValue=$rawValue)"
    }

    companion object {
        val acm = SignalSet(1u)
        val gyro = SignalSet(2u)
        val ppg = SignalSet(4u)
        val eda = SignalSet(8u)
        val temp = SignalSet(0x10u)
    }
}
