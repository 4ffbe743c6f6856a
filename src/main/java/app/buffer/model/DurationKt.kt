package app.buffer.model

/**
 * Returns the time between the start tick and the last tick in seconds, or 0 if the last tick is not after the start tick.
 */
fun SensorTts.toSeconds(): Double =
    if (lastTick <= startTick) {
        // Equal or reversed ticks give zero instead of a negative duration.
        0.0
    } else {
        // Algorithm time for 1 tick is 30.517578125 microseconds.
        // This means 32768 ticks corresponds to 1 second.
        (lastTick - startTick).toDouble() * 30.517578125 / 1_000_000.0
    }
