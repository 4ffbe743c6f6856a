package app.buffer.model

/**
 * The time marker value in a [EmbraceBuffer].
 *
 * @constructor Constructs an [EmbraceTimeMarker] value.
 *
 * @property ticks The embedded system clock at sync time.
 * @property lastSyncTicks The embedded system clock at last sync (syncing time marker).
 * @property lastSyncUnix The unix timestamp at last sync in milliseconds.
 * @property ticksToMicro The conversion ratio from embedded system clock to microseconds.
 */
public class EmbraceTimeMarker(
    public val ticks: ULong,
    public val lastSyncTicks: ULong,
    public val lastSyncUnix: ULong,
    public val ticksToMicro: Double,
) {
    /**
     * Converts [ticks] to seconds, using the last sync point as reference.
     */
    public fun ticksToSeconds(ticks: Long): Double {
        // lastSyncUnix is in milliseconds. Multiplying by 1,000 puts it in microseconds to match
        // dTicks * ticksToMicro.
        val dUnix = lastSyncUnix.toLong() * 1_000
        // This is negative when ticks precedes the last sync, and the result then lands before
        // lastSyncUnix.
        val dTicks = ticks - lastSyncTicks.toLong()
        // Example: lastSyncUnix 2,000 ms, lastSyncTicks 100, ticks 32,868, ratio 30.517578125.
        // That gives 2,000,000 µs + 32,768 * 30.517578125 µs = 3,000,000 µs, which is 3.0 s.
        return (dUnix + (dTicks * ticksToMicro)) / 1_000_000
    }

    public val elapsedMicros: ULong
        get() {
            // lastSyncTicks of zero is treated as never synced. The time then comes from
            // lastSyncUnix alone and ticks is ignored.
            if (lastSyncTicks > 0u) {
                return (ticksToSeconds(ticks.toLong()) * 1_000_000).toULong()
            }
            return lastSyncUnix * 1_000u
        }

    public val elapsedMillis: ULong
        get() {
            // Integer division truncates, so 1,999 µs gives 1 ms.
            return elapsedMicros / 1_000u
        }

    public val elapsedSeconds: Double
        get() {
            return elapsedMicros.toDouble() / 1_000_000u.toDouble()
        }

    public companion object {
        public fun parse(
            bytes: ByteArray,
            ticksToMicro: Double,
        ): EmbraceTimeMarker? {
            // The size must be exactly 24: three 8-byte values at offsets 0, 8 and 16.
            // ticksToMicro is supplied by the caller, not read from bytes.
            if (bytes.size != 24) {
                return null
            }

            val ticks = bytes.readLong(0)
            val lastSyncTicks = bytes.readLong(8)
            val lastSyncUnix = bytes.readLong(16)

            return EmbraceTimeMarker(
                ticks = ticks,
                lastSyncTicks = lastSyncTicks,
                lastSyncUnix = lastSyncUnix,
                ticksToMicro = ticksToMicro,
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbraceTimeMarker) return false

        if (ticks != other.ticks) return false
        if (lastSyncTicks != other.lastSyncTicks) return false
        if (lastSyncUnix != other.lastSyncUnix) return false
        if (ticksToMicro != other.ticksToMicro) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ticks.hashCode()
        result = 31 * result + lastSyncTicks.hashCode()
        result = 31 * result + lastSyncUnix.hashCode()
        result = 31 * result + ticksToMicro.hashCode()
        return result
    }

    override fun toString(): String {
        return "EmbraceTimeMarker(ticks=$ticks, lastSyncTicks=$lastSyncTicks, lastSyncUnix=$lastSyncUnix, " +
            "ticksToMicro=$ticksToMicro)"
    }
}
