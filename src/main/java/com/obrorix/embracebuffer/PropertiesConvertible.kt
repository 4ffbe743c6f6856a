/*
 * Lets a type expose itself as a string-keyed map whose values may be null.
 */
package com.obrorix.embracebuffer

public interface PropertiesConvertible {
    public fun properties(): Map<String, Any?>
  }
