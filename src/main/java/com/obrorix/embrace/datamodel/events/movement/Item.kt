/*
 * Models a serializable movement item with timing, calories, an integer class kept under the
 * serialized name "class", and numeric metadata, ordered by start time.
 */
package com.obrorix.embrace.datamodel.events.movement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class Item(
  public val startTime: Long,
  public val duration: Long,
  public val calories: Long,
  @SerialName("class")
  public val clazz: Int,
  public val metadata: Map<String, Double> = emptyMap(),
): Comparable<Item> {

  /**
   * Compares startTime alone, so items that start together compare as 0 even when their other
   * fields differ.
   */
  public override fun compareTo(other: Item): Int {
    return (startTime).compareTo(other.startTime)
  }

  // Labels clazz by its serialized name "class".
  public override fun toString(): String {
    return "Item(startTime=" + startTime + ", duration=" + duration + ", calories=" + calories +
      ", class=" + clazz + ", metadata=" + metadata + ")"
  }
}
