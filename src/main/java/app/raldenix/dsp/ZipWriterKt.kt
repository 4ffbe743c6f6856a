/*
 * Writes EDA parameters as raw bytes and metadata as JSON into a zip stream, each as its own
 * entry. The writeEdaParameters and writeMetadata functions only forward to the Entry versions.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import com.obrorix.healthmonitor.logic.device.plus.ZipMetadata
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun ZipOutputStream.writeEdaParameters(
    edaParameters: EDAParameters,
) = writeEdaParametersEntry(
    edaParameters = edaParameters,
)

fun ZipOutputStream.writeMetadata(
    metadata: ZipMetadata,
) = writeMetadataEntry(
    metadata = metadata,
)

fun ZipOutputStream.writeEdaParametersEntry(edaParameters: EDAParameters) {
    val entry = ZipEntry("eda-parameters.bin")
    // The entry is left open here. The next putNextEntry call, or closing the stream, closes it.
    putNextEntry(entry)
    write(edaParameters.originalBytes, 0, edaParameters.originalBytes.size)
}

fun ZipOutputStream.writeMetadataEntry(metadata: ZipMetadata) {
    val entry = ZipEntry("metadata.json")
    // encodeDefaults makes fields that still hold their default values appear in the JSON instead
    // of being left out.
    val json = Json {
        encodeDefaults = true
    }
    // Kotlin's toByteArray encodes the JSON as UTF-8.
    val bytes = json.encodeToString(metadata).toByteArray()
    putNextEntry(entry)
    write(bytes, 0, bytes.size)
}
