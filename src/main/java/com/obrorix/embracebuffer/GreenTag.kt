/*
 * Lists green PPG tags with one-byte ids, finds a case from an id read elsewhere, and gives each
 * case a display name.
 */
package com.obrorix.embracebuffer

public enum class GreenTag(
    public override val id: UByte,
  ) : PPGColorTag {
    /**
     * none shares id 0x30 with none in RedTag and IRTag; every other green id is unique across the
     * three enums.
     */
    none(id = 0x30u),
    intern(id = 0x5u),
    light1(id = 0x0u),
    light2(id = 0x1u),
    light3(id = 0x1eu),
    mild1(id = 0x2u),
    mild2(id = 0x3u),
    mild3(id = 0x4u),
    mild4(id = 0x1fu),
    ramp1(id = 0x13u),
    ramp2(id = 0x14u),
    ramp3(id = 0x22u),
    ramp4(id = 0x23u),
    strong1(id = 0x15u),
    strong2(id = 0x16u),
    strong3(id = 0x20u),
    strong4(id = 0x21u);

	/**
	 * Names are GREEN_ plus the upper-cased case name, intern becomes GREEN_INTERNAL, and none
	 * stays lowercase.
	 */
	override fun toString(): String = when (this) {
		none -> "none"
    intern -> "GREEN_INTERNAL"
    light1 -> "GREEN_LIGHT1"
    light2 -> "GREEN_LIGHT2"
    light3 -> "GREEN_LIGHT3"
    mild1 -> "GREEN_MILD1"
    mild2 -> "GREEN_MILD2"
    mild3 -> "GREEN_MILD3"
    mild4 -> "GREEN_MILD4"
    ramp1 -> "GREEN_RAMP1"
    ramp2 -> "GREEN_RAMP2"
    ramp3 -> "GREEN_RAMP3"
    ramp4 -> "GREEN_RAMP4"
    strong1 -> "GREEN_STRONG1"
    strong2 -> "GREEN_STRONG2"
    strong3 -> "GREEN_STRONG3"
    strong4 -> "GREEN_STRONG4"
	}

    public companion object {
      /**
       * Ids here are distinct, so at most one case matches; an unknown id gives null.
       */
      public fun fromId(id: UByte): GreenTag? = GreenTag.values().find {
				value -> value.id == id
			}
    }
  }
