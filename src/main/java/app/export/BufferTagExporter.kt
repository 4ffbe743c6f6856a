package app.export

import app.buffer.model.TagSample
import app.buffer.model.EmbraceTimeMarker
import com.obrorix.embracebuffer.EmbraceBuffer

/**
 * Converte as tags do EmbraceBuffer em representação genérica
 * (Map<String, Any>).
 *
 * Estrutura:
 * - ticks: ticks da tag
 * - utc_timestamp: Double - timestamp UTC da tag
 * - fw_version: versão de firmware do buffer
 */
fun EmbraceBuffer.toTagMaps(): List<Map<String, Any>> =
    dataBuffer.tags.map { tag ->
        mapOf(
            "ticks" to tag.ticks,
            "utc_timestamp" to tag.utcTimestampOf(startTimeMarker),
            "fw_version" to firmwareVersion.toVersionString()
        )
    }


/**
 * Retorna o timestamp da tag em UTC
 */
fun TagSample.utcTimestampOf(
    timeMarker: EmbraceTimeMarker
): Double = timeMarker.ticksToSeconds(ticks.toLong())
