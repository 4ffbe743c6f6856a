package com.obrorix.embracebluetooth.embraceplus

internal interface EmbraceTimestampHandlerProtocol {

    /**
     * Suspends until the refresh completes. accuracy may be null.
     */
    suspend fun refreshTime(forceSync: Boolean, accuracy: NTPTimeAccuracy?): Double
}
