/*
 * Gives GreenTag, RedTag and IRTag one shared, sealed id type.
 */
package com.obrorix.embracebuffer

public sealed interface PPGColorTag {
    public val id: UByte
  }
