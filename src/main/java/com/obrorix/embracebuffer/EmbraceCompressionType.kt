/*
 * Converts a one-byte compression code to its enum case, using rawValue as the shared key.
 */
package com.obrorix.embracebuffer

public enum class EmbraceCompressionType(
    public val rawValue: Byte,
  ) {
    Uncompressed(rawValue = 0x0),
    Delta(rawValue = 0x1),
    Adaptive(rawValue = 0x2);

    public companion object {
      /**
       * Searches all three cases for a matching byte and returns null when none matches.
       */
      public fun fromRawValue(rawValue: Byte): EmbraceCompressionType? =
          EmbraceCompressionType.values().find { value -> value.rawValue == rawValue }
    }
  }
