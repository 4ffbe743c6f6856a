/*
 * Maps one-byte sensor codes 0 to 3 to Imu, Ppg, Eda and Temp, with null for others.
 */
package com.obrorix.embracebuffer

public enum class SensorId(
    public val rawValue: Byte,
  ) {
    Imu(rawValue = 0x0),
    Ppg(rawValue = 0x1),
    Eda(rawValue = 0x2),
    Temp(rawValue = 0x3);

    public companion object {
      public fun fromRawValue(rawValue: Byte): SensorId? =
          SensorId.values().find { value -> value.rawValue == rawValue }
    }
  }
