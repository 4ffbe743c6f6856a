package app.upload

import com.obrorix.format.protobuf.ObrorixFormatProtobuf.Version

/**
 * Writes a session file's Version as "major.minor.patch", e.g. "5.1.0".
 */
object ProtobufVersionFormatter {
    fun format(version: Version): String = "${version.major}.${version.minor}.${version.patch}"
}
