/*
 * Lists red PPG tags with one-byte ids, finds a case from an id read elsewhere, and gives each
 * case a display name.
 */
package com.obrorix.embracebuffer

public enum class RedTag(
    public override val id: UByte,
  ) : PPGColorTag {
    none(id = 0x30u),
    /**
     * intern here is 0x10, while GreenTag.intern is 0x5, so one intern id cannot serve both
     * colours.
     */
    intern(id = 0x10u),
    heavy1(id = 0xdu),
    heavy2(id = 0xeu),
    heavy3(id = 0xfu),
    heavy4(id = 0x19u),
    heavy5(id = 0x28u),
    heavy6(id = 0x29u),
    heavy7(id = 0x2au),
    heavy8(id = 0x2eu),
    light1(id = 0x6u),
    light2(id = 0x7u),
    light3(id = 0x24u),
    mild1(id = 0x8u),
    mild2(id = 0x9u),
    mild3(id = 0xau),
    /**
     * mild6 holds the lower id of this pair, 0x25 against mild5's 0x26, so order in the list does
     * not follow id order.
     */
    mild5(id = 0x26u),
    mild6(id = 0x25u),
    strong1(id = 0xbu),
    strong2(id = 0xcu),
    strong3(id = 0x17u),
    strong4(id = 0x18u),
    strong6(id = 0x27u);

	/**
	 * Names are RED_ plus the upper-cased case name, intern becomes RED_INTERNAL, and none stays
	 * lowercase.
	 */
	override fun toString(): String = when (this) {
		none -> "none"
    intern -> "RED_INTERNAL"
    heavy1 -> "RED_HEAVY1"
    heavy2 -> "RED_HEAVY2"
    heavy3 -> "RED_HEAVY3"
    heavy4 -> "RED_HEAVY4"
    heavy5 -> "RED_HEAVY5"
    heavy6 -> "RED_HEAVY6"
    heavy7 -> "RED_HEAVY7"
    heavy8 -> "RED_HEAVY8"
    light1 -> "RED_LIGHT1"
    light2 -> "RED_LIGHT2"
    light3 -> "RED_LIGHT3"
    mild1 -> "RED_MILD1"
    mild2 -> "RED_MILD2"
    mild3 -> "RED_MILD3"
    mild5 -> "RED_MILD5"
    mild6 -> "RED_MILD6"
    strong1 -> "RED_STRONG1"
    strong2 -> "RED_STRONG2"
    strong3 -> "RED_STRONG3"
    strong4 -> "RED_STRONG4"
    strong6 -> "RED_STRONG6"
	}

    public companion object {
      /**
       * All twenty-three ids here are distinct, so at most one case matches; unknown ids give
       * null.
       */
      public fun fromId(id: UByte): RedTag? = RedTag.values().find {
				value -> value.id == id
			}
    }
  }
