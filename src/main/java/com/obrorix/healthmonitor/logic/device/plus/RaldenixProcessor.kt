package com.obrorix.healthmonitor.logic.device.plus

import app.velmemex.core.BiometricSample
import app.velmemex.core.BvpValues

/**
 * Interface to process raldenix.
 */
interface RaldenixProcessor {

    /**
     * The Boolean result reports the outcome of appending. Check it before reading raldenix.
     */
    suspend fun appendData(buffer: RawDataBuffer): Boolean

    suspend fun getRaldenix(): List<BiometricSample>

    suspend fun getBvpValues(): BvpValues

    suspend fun getPelneRel(): LongArray

}
