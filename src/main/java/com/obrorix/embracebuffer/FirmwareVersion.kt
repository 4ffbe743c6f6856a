/*
 * Holds a three-part firmware version read from six bytes, orders two versions field by field, and
 * prints them as dotted text such as "1.4.2".
 */
package com.obrorix.embracebuffer

import app.buffer.model.readUShort

data class FirmwareVersion(
	val major: UShort,
	val minor: UShort,
	val patch: UShort,
) {
	enum class VersionComparisonResult(private val rawValue: Int) {
		Same(0),
		Older(-1),
		Newer(1);
	}

	/**
	 * Major decides first, then minor, then patch; 2.0.0 against 1.9.9 is Newer, and 1.2.3 against
	 * 1.2.4 reaches else as Older.
	 */
	fun compareWith(version: FirmwareVersion): VersionComparisonResult =
		when {
			this.major > version.major -> VersionComparisonResult.Newer
			this.major == version.major && this.minor > version.minor -> VersionComparisonResult.Newer
			this.major == version.major && this.minor == version.minor && this.patch > version.patch -> VersionComparisonResult.Newer
			this.major == version.major && this.minor == version.minor && this.patch == version.patch -> VersionComparisonResult.Same
			else -> VersionComparisonResult.Older
		}

	fun toVersionString() = "$major.$minor.$patch"

	/**
	 * parse returns null for any length but six and reads fields at offsets 0, 2 and 4.
	 */
	companion object {
		// Expects three consecutive 16-bit values: major, minor, patch
		fun parse(bytes: ByteArray) =
				if (bytes.size != 6) null
				else FirmwareVersion(
					bytes.readUShort(0),
					bytes.readUShort(2),
					bytes.readUShort(4),
				)
	}
}
