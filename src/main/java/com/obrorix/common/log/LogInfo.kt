/*
 * Represents these seven values as a map nested under the single "info" key, each key matching its
 * property name.
 */
package com.obrorix.common.log

data class LogInfo(
    val tier: String,
    val addons: String,
    val restMode: Boolean,
    val location: Boolean,
    val lv: Boolean,
    val cta: Boolean?,
    val szStuck: Int?,
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        // The nullable cta and szStuck stay in the map as null entries when absent.
        return hashMapOf(
            "info" to hashMapOf(
                "tier" to tier,
                "addons" to addons,
                "restMode" to restMode,
                "location" to location,
                "lv" to lv,
                "cta" to cta,
                "szStuck" to szStuck
            )
        )
    }
}
