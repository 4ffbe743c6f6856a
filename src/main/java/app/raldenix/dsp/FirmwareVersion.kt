/*
 * Parses "major.minor.patch" text into a FirmwareVersion; missing or non-numeric parts throw, and
 * extra parts are ignored.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.model.FirmwareVersion

fun String.parseFirmwareVersion(): FirmwareVersion = this
    .split(".")
    .let {
        FirmwareVersion(it[0].toUShort(), it[1].toUShort(), it[2].toUShort())
    }
