/*
 * Takes EmbFile objects through the suspending accept call and emits RawDataParseResult values on
 * a Flow; start takes an output path and stop takes none.
 */
package com.obrorix.healthmonitor.logic.device.plus

import app.aura.EmbFile
import app.raldenix.dsp.RawDataParseResult
import kotlinx.coroutines.flow.Flow

interface EmbFilesConsumer {

    val onEmbFileEvent: Flow<RawDataParseResult>

    suspend fun accept(file: EmbFile)

    fun start(outPath: String)

    fun stop()

}
