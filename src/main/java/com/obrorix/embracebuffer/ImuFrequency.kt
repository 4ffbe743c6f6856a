/*
 * Maps IMU sampling-rate codes to cases carrying their rate in hertz, and gates the Hz64 code on
 * the protocol version.
 */
package com.obrorix.embracebuffer

import app.protocol.ProtocolSchemaV2

public enum class ImuFrequency(
    public val rawValue: Byte,
    public val hertz: Float,
  ) {
    Off(rawValue = 0x0, hertz = 0f),
    Hz26(rawValue = 0x1, hertz = 26f),
    Hz52(rawValue = 0x2, hertz = 52f),
    Hz104(rawValue = 0x3, hertz = 104f),
    Hz208(rawValue = 0x4, hertz = 208f),
    Hz64(rawValue = 0x5, hertz = 64f);

	/**
	 * Rates print truncated to whole numbers, so Hz104 gives "104Hz" and Off gives "Off".
	 */
	public override fun toString(): String = when (this) {
    Off -> "Off"
    else -> "${hertz.toInt()}Hz"
  }

    public companion object {
      // Hz64 is only valid from the schema V2 protocol version on
      public fun fromRawValueAndVersion(
        rawValue: Byte,
        version: Byte,
      ): ImuFrequency? {
        // The version byte is read unsigned, so 0x80 and above count as high versions, not
        // negative ones.
        val versionAtLeast = ProtocolSchemaV2.PROTOCOL_VERSION <= version.toUByte()
        return when {
        // Any code but 0x5 passes straight through; 0x5 with an older version returns null.
        rawValue != Hz64.rawValue -> fromRawValue(rawValue = rawValue)
        versionAtLeast -> fromRawValue(rawValue = rawValue)
        else -> null
        }
      }

      public fun fromRawValue(rawValue: Byte): ImuFrequency? =
          ImuFrequency.values().find { value -> value.rawValue == rawValue }
    }
  }
