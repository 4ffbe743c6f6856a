/*
 * Maps temperature sampling codes to rates, where hertz stays private and only toString exposes
 * it, so Hz4 prints "4Hz".
 */
package com.obrorix.embracebuffer

public enum class TemperatureFrequency(
    public val rawValue: Byte,
    private val hertz: Float,
  ) {
    Off(rawValue = 0x0, hertz = 0f),
    Hz1(rawValue = 0x1, hertz = 1f),
    Hz4(rawValue = 0x2, hertz = 4f);

	public override fun toString(): String = when (this) {
    Off -> "Off"
    else -> "${hertz.toInt()}Hz"
  }

    public companion object {
      /**
       * No version check applies here, and any code outside 0 to 2 returns null.
       */
      public fun fromRawValue(rawValue: Byte): TemperatureFrequency? =
          TemperatureFrequency.values().find { value -> value.rawValue == rawValue }
    }
  }
