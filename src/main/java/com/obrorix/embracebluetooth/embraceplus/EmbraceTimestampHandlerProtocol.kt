package com.obrorix.embracebluetooth.embraceplus

internal interface EmbraceTimestampHandlerProtocol {

    /**
     * Suspends until the refresh completes.
     */
    suspend fun refreshTime(forceSync: Boolean, accuracy: NTPTimeAccuracy): Double
}
