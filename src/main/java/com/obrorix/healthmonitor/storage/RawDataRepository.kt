/*
 * Suspending persistence for raw device data: a buffer together with the EMB files processed from
 * it, an invalid EMB with the exception that rejected it, and BVP values or IBI values for a
 * single EMB.
 */
package com.obrorix.healthmonitor.storage

import app.aura.EmbFile
import app.velmemex.core.BvpValues
import com.obrorix.healthmonitor.logic.device.plus.RawDataBuffer

interface RawDataRepository {

    suspend fun saveRawData(rawDataBuffer: RawDataBuffer, processedEmbs: List<EmbFile>)

    suspend fun saveInvalidEmb(embFile: EmbFile, exception: Exception)

    suspend fun saveBvpForEmb(embFile: EmbFile, bvpValues: BvpValues)

    suspend fun saveIbiForEmb(embFile: EmbFile, ibiValues: LongArray)

}
