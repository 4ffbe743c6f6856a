/*
 * Risk levels keyed by numeric id; fromId maps an unknown id such as 5, or null, to NO_RESULT.
 */
package com.obrorix.healthmonitor.model

enum class AuraRisk(val id: Int) {

    TEMP_HIGH_RISK(21),
    HIGH_RISK(22),
    TEMP_LOW_RISK(11),
    LOW_RISK(12),
    NO_RESULT(-1);

    companion object {

        fun fromId(id: Int?) = values().find { it.id == id } ?: NO_RESULT

    }

}
