/*
 * Maps PPG sampling-rate codes to frequencies where each nonzero code names two rates, and the
 * protocol version picks which one applies.
 */
package com.obrorix.embracebuffer

import app.protocol.ProtocolSchemaV2

enum class PPGFrequency(val rawValue: Byte, val hertz: Float) {
	Off(0x0, 0f),
	Hz26(0x1, 26f),
	/**
	 * Hz32 reuses code 0x1 of Hz26; each higher code is paired the same way.
	 */
	Hz32(0x1, 32f),
	Hz52(0x2, 52f),
	Hz64(0x2, 64f),
	Hz104(0x3, 104f),
	Hz128(0x3, 128f),
	Hz208(0x4, 208f),
	Hz256(0x4, 256f);

	override fun toString() = when (this) {
		Off -> "Off"
		else -> "${hertz.toInt()}Hz"
	}

	/**
	 * Each branch tests one shared code, and code 0x0 matches no branch, so it returns null rather
	 * than Off.
	 */
	companion object {
		// Raw values are shared by two frequencies; the protocol version decides which one applies
		fun fromRawValueAndVersion(rawValue: Byte, version: Byte) =
			if (rawValue == Hz26.rawValue || rawValue == Hz32.rawValue) {
				// At or above the schema V2 version the higher rate wins; code 0x2 gives Hz64
				// there and Hz52 below it.
				if (version.toUByte() >= ProtocolSchemaV2.PROTOCOL_VERSION) Hz32
				else Hz26
			} else if (rawValue == Hz52.rawValue || rawValue == Hz64.rawValue) {
				if (version.toUByte() >= ProtocolSchemaV2.PROTOCOL_VERSION) Hz64
				else Hz52
			} else if (rawValue == Hz104.rawValue || rawValue == Hz128.rawValue) {
				if (version.toUByte() >= ProtocolSchemaV2.PROTOCOL_VERSION) Hz128
				else Hz104
			} else if (rawValue == Hz208.rawValue || rawValue == Hz256.rawValue) {
				if (version.toUByte() >= ProtocolSchemaV2.PROTOCOL_VERSION) Hz256
				else Hz208
			} else null
	}
}
