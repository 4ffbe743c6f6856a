/*
 * Lists infrared PPG tags with one-byte ids, finds a case by id and gives each case a display
 * name.
 */
package com.obrorix.embracebuffer

public enum class IRTag(
    public override val id: UByte,
  ) : PPGColorTag {
    none(id = 0x30u),
    heavy1(id = 0x1du),
    heavy2(id = 0x2du),
    heavy3(id = 0x2fu),
    light1(id = 0x11u),
    mild1(id = 0x12u),
    mild3(id = 0x2bu),
    strong1(id = 0x1au),
    strong2(id = 0x1bu),
    strong3(id = 0x1cu),
    strong4(id = 0x2cu);

	/**
	 * Names are IR_ plus the upper-cased case name; none stays lowercase "none".
	 */
	override fun toString(): String = when (this) {
		none -> "none"
    heavy1 -> "IR_HEAVY1"
    heavy2 -> "IR_HEAVY2"
    heavy3 -> "IR_HEAVY3"
    light1 -> "IR_LIGHT1"
    mild1 -> "IR_MILD1"
    mild3 -> "IR_MILD3"
    strong1 -> "IR_STRONG1"
    strong2 -> "IR_STRONG2"
    strong3 -> "IR_STRONG3"
    strong4 -> "IR_STRONG4"
	}

    public companion object {
      /**
       * Returns the single case with this id, since ids are distinct, or null for unknown ids.
       */
      public fun fromId(id: UByte): IRTag? = IRTag.values().find {
				value -> value.id == id
			}
    }
  }
