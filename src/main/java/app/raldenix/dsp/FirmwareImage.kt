/*
 * Holds a firmware image: its version, changelog, publish time text and raw bytes, plus their byte
 * count.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.model.FirmwareVersion

data class FirmwareImage(
    val version: FirmwareVersion,
    val changeLog: String,
    val publishedAt: String,
    val data: ByteArray
) {
    @Suppress("UNUSED") // It's actually used
    val dataSize: Int = data.size
}
