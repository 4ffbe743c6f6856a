/*
 * Represents a coordinate and its accuracy as a map nested under the single "location" key.
 */
package com.obrorix.common.log

data class LogLocation(
    val lat: Double,
    val long: Double,
    val accuracy: Int,
) : LogItem {
    override fun toDictionary(): HashMap<String, Any?> {
        return hashMapOf(
            "location" to hashMapOf(
                "lat" to lat,
                "long" to long,
                "accuracy" to accuracy
            )
        )
    }
}
