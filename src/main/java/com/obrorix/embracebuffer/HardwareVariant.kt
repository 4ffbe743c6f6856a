/*
 * Names two hardware variants; rawValue is private and the companion is empty.
 */
package com.obrorix.embracebuffer

public enum class HardwareVariant(
    private val rawValue: String,
  ) {
    SFF("SFF"),
    P1("P1");

    public companion object
  }
